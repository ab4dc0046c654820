/*
 * A serializable bean for one goods record, with many descriptive text fields, a class code and
 * links to a category and an article. Most String setters trim their input and keep null as null.
 * The setters for material, amount, quality, weight, condition, highlight name and class name
 * store values untrimmed. Some getters derive their result: getCover and getPictures split the
 * comma-separated gdPices, and getGdDesc turns an empty description into null. getMetaUrl and
 * getAbsContent compute a value on first call and store it in a field, so later changes to gdId or
 * gdBackground do not refresh it unless the matching setter resets it.
 */
package com.zx.datamodels.goods.bean.entity;

import com.zx.datamodels.common.entity.DocHighLight;
import com.zx.datamodels.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class GoodsMeta extends DocHighLight implements Serializable {
    private static final long serialVersionUID = 6587488713115757161L;

    private Long gdId;

    private Integer gdCategory;

    private String gdSerialNo;

    private String gdPicNames;

    private String gdCipher;

    private String gdFaceValues;

    private String gdSpec;

    private String gdDegree;

    private String gdFactory;

    private String gdBackground;

    private String gdDesc;

    private String gdValue;

    private String gdPubAmount;

    private String gdPubUnit;

    private String gdPubValue;

    private String gdPubTime;

    /**
     * Comma-separated list of picture names; the first entry is what getCover returns.
     */
    private String gdPices; //图片

    private String gdPubNotice;

    private Boolean gdState;

    private String gdUrlToCrawl;

    private String gdName;

    private String gdSmallPieces;

    private String gdAliases;

    private String gdUser4;

    private Integer articleId;

    private String gdSecurityMethod;

    private String gdPiecesTotal;

    private String gdTotalSpec;

    private String gdVersion;

    private String gdUser1;

    private String gdUser2;

    private String gdUser3;

    private String gdIntroduce;

    private String gdEnjoy;

    private String gdDesign;

    private String gdDisuseTime;

    private String gdFeature;

    private String gdMaterial;

    private String gdExistAmount;

    private String gdQuality;

    private String gdWeight;

    private String gdCondition;

    private Byte gdClass;

    /**
     * Stored exactly as given, without trimming.
     */
    private String highLightGdName;

    private String gdClassName;

    /**
     * Null until getMetaUrl builds it or setMetaUrl sets it; once non-null it is returned
     * unchanged.
     */
    private String metaUrl;

    /**
     * Has one %d slot that getMetaUrl fills with gdId. It is an instance field, so it is
     * serialized with each object.
     */
    private String urlFormat = "http://test.shop.example/web-frontend/bk/items/%d.html";

    private Date lastUpdateTime;

    private String monthAndDay;

    private String cateLocate;

    /**
     * Filled by getAbsContent from gdBackground on first use, or set directly.
     */
    private String absContent;

    /**
     * These are boxed Byte constants; Byte.valueOf caches every byte value, so comparing an
     * autoboxed gdClass with == gives the same result as equals for them.
     */
    public static final Byte STAMP = 3;
    public static final Byte CASH = 1;
    public static final Byte GOLDEN_SILVER = 4;
    public static final Byte OTHER_COIN = 5;


    public String getGdIntroduce() {
        return gdIntroduce;
    }

    public void setGdIntroduce(String gdIntroduce) {
        // Null stays null; "  text  " is stored as "text".
        this.gdIntroduce = gdIntroduce == null ? null : gdIntroduce.trim();
    }

    public String getGdEnjoy() {
        return gdEnjoy;
    }

    public void setGdEnjoy(String gdEnjoy) {
        this.gdEnjoy = gdEnjoy == null ? null : gdEnjoy.trim();
    }


    public Long getGdId() {
        return gdId;
    }

    public void setGdId(Long gdId) {
        this.gdId = gdId;
    }

    public Integer getGdCategory() {
        return gdCategory;
    }

    public void setGdCategory(Integer gdCategory) {
        this.gdCategory = gdCategory;
    }

    public String getGdSerialNo() {
        return gdSerialNo;
    }

    public void setGdSerialNo(String gdSerialNo) {
        this.gdSerialNo = gdSerialNo == null ? null : gdSerialNo.trim();
    }

    public String getGdPicNames() {
        return gdPicNames;
    }

    /**
     * Returns "" rather than null when nothing is found. Example: "a.jpg,b.jpg" gives "a.jpg". The
     * length check matters for input such as ",", because split drops trailing empty strings and
     * returns an empty array.
     */
    public String getCover(){
        String[] cover = null;
        if(gdPices != null){
            cover = gdPices.split(",");
        }
        return cover != null && cover.length >0 ?  cover[0] : "";
    }

    public String[] getPictures(){
        // Returns null when gdPices is null, unlike getCover. Entries are not trimmed, so "a.jpg,
        // b.jpg" yields " b.jpg" as the second element.
        return gdPices != null ? gdPices.split(",") : null;
    }

    public void setGdPicNames(String gdPicNames) {
        this.gdPicNames = gdPicNames == null ? null : gdPicNames.trim();
    }

    public String getGdFaceValues() {
        return gdFaceValues;
    }

    public void setGdFaceValues(String gdFaceValues) {
        this.gdFaceValues = gdFaceValues == null ? null : gdFaceValues.trim();
    }

    public String getGdSpec() {
        return gdSpec;
    }

    public void setGdSpec(String gdSpec) {
        this.gdSpec = gdSpec == null ? null : gdSpec.trim();
    }

    public String getGdDegree() {
        return gdDegree;
    }

    public void setGdDegree(String gdDegree) {
        this.gdDegree = gdDegree == null ? null : gdDegree.trim();
    }

    public String getGdPiecesTotal() {
        return gdPiecesTotal;
    }

    public void setGdPiecesTotal(String gdPiecesTotal) {
        this.gdPiecesTotal = gdPiecesTotal == null ? null : gdPiecesTotal.trim();
    }

    public String getGdTotalSpec() {
        return gdTotalSpec;
    }

    public void setGdTotalSpec(String gdTotalSpec) {
        this.gdTotalSpec = gdTotalSpec == null ? null : gdTotalSpec.trim();
    }

    public String getGdVersion() {
        return gdVersion;
    }

    public void setGdVersion(String gdVersion) {
        this.gdVersion = gdVersion == null ? null : gdVersion.trim();
    }

    public String getGdSecurityMethod() {
        return gdSecurityMethod;
    }

    public void setGdSecurityMethod(String gdSecurityMethod) {
        this.gdSecurityMethod = gdSecurityMethod == null ? null : gdSecurityMethod.trim();
    }

    public String getGdUser1() {
        return gdUser1;
    }

    public void setGdUser1(String gdUser1) {
        this.gdUser1 = gdUser1 == null ? null : gdUser1.trim();
    }

    public String getGdUser2() {
        return gdUser2;
    }

    public void setGdUser2(String gdUser2) {
        this.gdUser2 = gdUser2 == null ? null : gdUser2.trim();
    }

    public String getGdUser3() {
        return gdUser3;
    }

    public void setGdUser3(String gdUser3) {
        this.gdUser3 = gdUser3 == null ? null : gdUser3.trim();
    }

    public String getGdFactory() {
        return gdFactory;
    }

    public void setGdFactory(String gdFactory) {
        this.gdFactory = gdFactory == null ? null : gdFactory.trim();
    }

    public String getGdBackground() {
        return gdBackground;
    }

    public void setGdBackground(String gdBackground) {
        this.gdBackground = gdBackground == null ? null : gdBackground.trim();
    }

    public String getGdDesc() {
        // The setter trims, so whitespace-only input is stored as "" and then reported here as
        // null, the same as a description that was never set.
        return "".equals(gdDesc) ? null : gdDesc;
    }

    public void setGdDesc(String gdDesc) {
        this.gdDesc = gdDesc == null ? null : gdDesc.trim();
    }

    public String getGdValue() {
        return gdValue;
    }

    public void setGdValue(String gdValue) {
        this.gdValue = gdValue == null ? null : gdValue.trim();
    }

    public String getGdPubAmount() {
        return gdPubAmount;
    }

    public void setGdPubAmount(String gdPubAmount) {
        this.gdPubAmount = gdPubAmount == null ? null : gdPubAmount.trim();
    }

    public String getGdPubUnit() {
        return gdPubUnit;
    }

    public void setGdPubUnit(String gdPubUnit) {
        this.gdPubUnit = gdPubUnit == null ? null : gdPubUnit.trim();
    }

    public String getGdPubValue() {
        return gdPubValue;
    }

    public void setGdPubValue(String gdPubValue) {
        this.gdPubValue = gdPubValue == null ? null : gdPubValue.trim();
    }

    public String getGdPubTime() {
        return gdPubTime;
    }

    public void setGdPubTime(String gdPubTime) {
        this.gdPubTime = gdPubTime == null ? null : gdPubTime.trim();
    }

    public String getGdPices() {
        return gdPices;
    }

    public void setGdPices(String gdPices) {
        // Trims only the ends of the whole string, not the spaces around each comma.
        this.gdPices = gdPices == null ? null : gdPices.trim();
    }

    public String getGdPubNotice() {
        return gdPubNotice;
    }

    public void setGdPubNotice(String gdPubNotice) {
        this.gdPubNotice = gdPubNotice == null ? null : gdPubNotice.trim();
    }

    public Boolean getGdState() {
        return gdState;
    }

    public void setGdState(Boolean gdState) {
        this.gdState = gdState;
    }

    public String getGdUrlToCrawl() {
        return gdUrlToCrawl;
    }

    public void setGdUrlToCrawl(String gdUrlToCrawl) {
        this.gdUrlToCrawl = gdUrlToCrawl == null ? null : gdUrlToCrawl.trim();
    }

    public String getGdName() {
        return gdName;
    }

    public void setGdName(String gdName) {
        this.gdName = gdName == null ? null : gdName.trim();
    }

    public String getGdSmallPieces() {
        return gdSmallPieces;
    }

    public void setGdSmallPieces(String gdSmallPieces) {
        this.gdSmallPieces = gdSmallPieces == null ? null : gdSmallPieces.trim();
    }

    public String getGdAliases() {
        return gdAliases;
    }

    public void setGdAliases(String gdAliases) {
        this.gdAliases = gdAliases == null ? null : gdAliases.trim();
    }

    public String getGdUser4() {
        return gdUser4;
    }

    public void setGdUser4(String gdUser4) {
        this.gdUser4 = gdUser4 == null ? null : gdUser4.trim();
    }

    public Integer getArticleId() {
        return articleId;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

    public String getGdDesign() {
        return gdDesign;
    }

    public void setGdDesign(String gdDesign) {
        this.gdDesign = gdDesign == null ? null : gdDesign.trim();
    }

    public String getGdDisuseTime() {
        return gdDisuseTime;
    }

    public void setGdDisuseTime(String gdDisuseTime) {
        this.gdDisuseTime = gdDisuseTime == null ? null : gdDisuseTime.trim();
    }

    public String getGdFeature() {
        return gdFeature;
    }

    public void setGdFeature(String gdFeature) {
        this.gdFeature = gdFeature == null ? null : gdFeature.trim();
    }

    public String getGdCipher() {
        return gdCipher;
    }

    public void setGdCipher(String gdCipher) {
        this.gdCipher = gdCipher == null ? null : gdCipher.trim();
    }

    public String getGdMaterial() {
        return gdMaterial;
    }

    public void setGdMaterial(String gdMaterial) {
        // From here on, several setters store the value as given, without the trim used above.
        this.gdMaterial = gdMaterial;
    }

    public String getGdExistAmount() {
        return gdExistAmount;
    }

    public void setGdExistAmount(String gdExistAmount) {
        this.gdExistAmount = gdExistAmount;
    }

    public String getGdQuality() {
        return gdQuality;
    }

    public void setGdQuality(String gdQuality) {
        this.gdQuality = gdQuality;
    }

    public String getGdWeight() {
        return gdWeight;
    }

    public void setGdWeight(String gdWeight) {
        this.gdWeight = gdWeight;
    }

    public String getGdCondition() {
        return gdCondition;
    }

    public void setGdCondition(String gdCondition) {
        this.gdCondition = gdCondition;
    }

    public Byte getGdClass() {
        return gdClass;
    }

    public void setGdClass(Byte gdClass) {
        this.gdClass = gdClass;
    }

    public String getHighLightGdName() {
        return highLightGdName;
    }

    public void setHighLightGdName(String highLightGdName) {
        this.highLightGdName = highLightGdName;
    }

    public String getMetaUrl() {
        // The URL is cached after the first call, so calling setGdId later does not change it;
        // setMetaUrl(null) forces a rebuild on the next call.
        if(metaUrl != null){
            return metaUrl;
        }else {
            // For gdId 42 the %d slot becomes 42. If gdId is null, String.format writes the text
            // "null" into that slot.
            this.metaUrl = String.format(urlFormat,getGdId());
            return metaUrl;
        }
    }

    public void setMetaUrl(String metaUrl) {
        this.metaUrl = metaUrl;
    }

    public String getGdClassName() {
        return gdClassName;
    }

    public void setGdClassName(String gdClassName) {
        this.gdClassName = gdClassName;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getMonthAndDay() {
        return monthAndDay;
    }

    public void setMonthAndDay(String monthAndDay) {
        this.monthAndDay = monthAndDay;
    }

    public String getCateLocate() {
        return cateLocate;
    }

    public void setCateLocate(String cateLocate) {
        this.cateLocate = cateLocate;
    }

    public String getAbsContent() {
        // Caches the result of StringUtils.delHTMLTag on gdBackground. When both fields are null
        // it returns null and tries again on the next call. Calling setGdBackground after the
        // value is cached does not clear it.
        if(absContent == null && gdBackground != null){
            absContent =  StringUtils.delHTMLTag(gdBackground);
            return absContent;
        }else {
            return absContent;
        }
    }

    public void setAbsContent(String absContent) {
        // A non-null value set here takes precedence, and getAbsContent never recomputes it from
        // gdBackground.
        this.absContent = absContent;
    }
}
