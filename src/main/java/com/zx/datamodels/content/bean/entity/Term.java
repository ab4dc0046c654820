/*
 * Serializable bean for a content group: a Term holds a type key, title, icon, description and a
 * list of TermItem entries, plus an interval and a URL for refreshing the group. The fields
 * versionControl, seq and isDel are flagged so fastjson leaves them out of JSON output, though
 * their getters and setters still work. The static testData method builds a fixed sample of four
 * groups (dashboard, advertisement, hot_groups and hot_topics). Their item objType numbers equal
 * ContentTypeDef constants.
 */
package com.zx.datamodels.content.bean.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Term implements Serializable {

	/**
	 * Fixed so that Java-serialized Terms stay readable after recompiling, as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 5536948777444814095L;

	private Integer termId;

	/**
	 * Group key; the values set in testData, such as dashboard and hot_groups, match
	 * TermItemTypeDef values.
	 */
	private String termType;

	private String title;

	private String icon;

	private String termDescription;

	/**
	 * This flag drops the field from fastjson output, but parsing JSON into a Term can still fill
	 * it; seq and isDel below are flagged the same way.
	 */
	@JSONField(serialize = false)
	private String versionControl;

	@JSONField(serialize = false)
	private Integer seq;

	@JSONField(serialize = false)
	private Boolean isDel;
	
	/**
	 * Starts empty, so getTermItems returns a non-null list unless setTermItems is passed null.
	 */
	private List<TermItem> termItems = new ArrayList<TermItem>();

    /**分组数据拉取间隔时间*/
    private Integer updateInterval;
	/**拉取url*/
	private String updateUrl;

	public Integer getTermId() {
		return termId;
	}

	public void setTermId(Integer termId) {
		this.termId = termId;
	}

	public String getTermType() {
		return termType;
	}

	public void setTermType(String termType) {
		this.termType = termType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTermDescription() {
		return termDescription;
	}

	public void setTermDescription(String termDescription) {
		this.termDescription = termDescription;
	}

	public String getVersionControl() {
		return versionControl;
	}

	public void setVersionControl(String versionControl) {
		this.versionControl = versionControl;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this Term's items.
	 */
	public List<TermItem> getTermItems() {
		return termItems;
	}

	/**
	 * Stores the given reference without copying it; later changes to the caller's list show
	 * through this Term.
	 */
	public void setTermItems(List<TermItem> termItems) {
		this.termItems = termItems;
	}

    /**
     * Builds new objects on every call, so a caller may change the result without affecting later
     * calls.
     */
    public static List<Term> testData() {
        List<Term> list = new ArrayList<Term>();

        Term term1 = new Term();
        term1.setTermType("dashboard");
        // Reassigned to a new ArrayList before each later group, so no two Terms share an item
        // list.
        List<TermItem> data = new ArrayList<TermItem>();
        term1.setTitle("");

        TermItem i1 = new TermItem();
        // 1:股票 2:公告 10:广告h5 11:行情图 20:基金
        i1.setObjType(4);
        i1.setItemName("话题");
        i1.setItemImage("http://pic.app.example/common/menu_topic.png");
        data.add(i1);

        TermItem i2 = new TermItem();
        // 1:股票 2:公告 10:广告h5 11:行情图 20:基金
        i2.setObjType(2);
        i2.setItemName("动态");
        i2.setItemImage("http://pic.app.example/common/menu_notice.png");
        data.add(i2);

        TermItem i3 = new TermItem();
        // 1:股票 2:公告 10:广告h5 11:行情图 20:基金
        i3.setObjType(99);
        i3.setItemName("动态");
        i3.setItemImage("http://pic.app.example/common/menu_notice.png");
        data.add(i3);

        TermItem i4 = new TermItem();
        // 1:股票 2:公告 10:广告h5 11:行情图 20:基金
        i4.setObjType(20);
        i4.setItemName("基金");
        i4.setItemImage("http://pic.app.example/common/menu_fund.png");
        data.add(i4);

        term1.setTermItems(data);
        list.add(term1);

        Term term2 = new Term();
        term2.setTermType("advertisement");
        data = new ArrayList<TermItem>();
        TermItem item = new TermItem();
        // 10 equals ContentTypeDef.H5; unlike the other two ads, this item carries no objId.
        item.setObjType(10);
        item.setItemName("从星球大战看人工智能未来");
        item.setItemImage("http://f.hiphotos.baidu.com/news/q%3D100/sign=1b26a0adbe014a90873e42bd99773971/58ee3d6d55fbb2fb4627470d484a20a44623dca4.jpg");
        data.add(item);

        item = new TermItem();
        item.setObjType(2);
        item.setObjId("1000000880");
        item.setItemName("南京所申购啦");
        item.setItemImage("http://a.hiphotos.baidu.com/news/q%3D100/sign=76bd4001be389b503effe452b534e5f1/fc1f4134970a304e6573fae5d6c8a786c9175c5f.jpg");
        data.add(item);

        item = new TermItem();
        item.setObjType(20);
        item.setObjId("2");
        item.setItemName("邮币基金，只赚不赔大基金");
        item.setItemImage("http://a.hiphotos.baidu.com/news/q%3D100/sign=76bd4001be389b503effe452b534e5f1/fc1f4134970a304e6573fae5d6c8a786c9175c5f.jpg");
        data.add(item);
        // Adding term2 before attaching its items works because the list holds a reference to the
        // same object.
        list.add(term2);
        term2.setTermItems(data);


        Term term3 = new Term();
        term3.setTitle("热门圈子");
        term3.setIcon("http://pic.app.example/common/main_term_hot_group.png");
        term3.setTermType("hot_groups");
        data = new ArrayList<TermItem>();

        item = new TermItem();
        // 30 equals ContentTypeDef.GROUP, which matches the hot_groups key of this group.
        item.setObjType(30);
        item.setObjId("1");
        item.setItemName("南京大盘直播");
        item.setItemImage("http://img4.imgtn.bdimg.com/it/u=3906172617,2510480375&fm=21&gp=0.jpg");
        data.add(item);

        item = new TermItem();
        item.setObjType(30);
        item.setObjId("2");
        item.setItemName("接盘侠s");
        item.setItemImage("http://img5.imgtn.bdimg.com/it/u=2722258147,2640776492&fm=21&gp=0.jpg");
        data.add(item);
        term3.setTermItems(data);
        list.add(term3);

        Term term4 = new Term();
        term4.setTermType("hot_topics");
        term4.setTitle("热门话题");
        term4.setIcon("http://pic.app.example/common/main_term_hot_topic.png");
        data = new ArrayList<TermItem>();
        item = new TermItem();
        // 4 equals ContentTypeDef.BLOG, the same code that i1 uses in the dashboard group.
        item.setObjType(4);
        item.setObjId("1");
        item.setItemName("大家都来赚钱");
        item.setItemImage("http://img4.imgtn.bdimg.com/it/u=3906172617,2510480375&fm=21&gp=0.jpg");
        data.add(item);

        item = new TermItem();
        item.setObjType(4);
        item.setObjId("2");
        item.setItemName("接盘侠s");
        item.setItemImage("http://img5.imgtn.bdimg.com/it/u=2722258147,2640776492&fm=21&gp=0.jpg");
        data.add(item);
        term4.setTermItems(data);
        list.add(term4);

        return list;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(Integer updateInterval) {
        this.updateInterval = updateInterval;
    }

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
