/*
 * Describes one option value that a product offers, with its option and value ids and names,
 * price, weight, flags and sort number. The static helpers work on lists of these rows.
 * sortByOrder orders them by sort number. toProductAttributeVo can keep only the rows flagged for
 * list display, then sorts them and groups them into one value object per option id, listing that
 * option's values in sort order.
 */
package com.zx.datamodels.store.entity;

import com.zx.datamodels.store.vo.ProductAttributeVo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductAttribute implements Serializable {
	private static final long serialVersionUID = -1893394681572903659L;

	private Long productAttributeId;

	private Boolean productAttributeDefault;

	private Boolean productAttributeDiscounted;

	private Boolean productAttributeForDisp;

	private Boolean productAttributeRequired;

	private Boolean productAttributeFree;

	/**
	 * The price field and its accessors are spelled productAtributePrice, so mappers and callers
	 * must use that exact spelling.
	 */
	private BigDecimal productAtributePrice;

	private BigDecimal productAttributeWeight;

	private Integer productAttributeSku;

	private Long productId;

	private Long optionId;

	private Long optionValueId;

	private Integer productAttributeSortOrd;

	private String optionName;

	private String optionValueName;

	private Boolean displayInList;

	public Long getProductAttributeId() {
		return productAttributeId;
	}

	public void setProductAttributeId(Long productAttributeId) {
		this.productAttributeId = productAttributeId;
	}

	public Boolean getProductAttributeDefault() {
		return productAttributeDefault;
	}

	public void setProductAttributeDefault(Boolean productAttributeDefault) {
		this.productAttributeDefault = productAttributeDefault;
	}

	public Boolean getProductAttributeDiscounted() {
		return productAttributeDiscounted;
	}

	public void setProductAttributeDiscounted(Boolean productAttributeDiscounted) {
		this.productAttributeDiscounted = productAttributeDiscounted;
	}

	public Boolean getProductAttributeForDisp() {
		return productAttributeForDisp;
	}

	public void setProductAttributeForDisp(Boolean productAttributeForDisp) {
		this.productAttributeForDisp = productAttributeForDisp;
	}

	public Boolean getProductAttributeRequired() {
		return productAttributeRequired;
	}

	public void setProductAttributeRequired(Boolean productAttributeRequired) {
		this.productAttributeRequired = productAttributeRequired;
	}

	public Boolean getProductAttributeFree() {
		return productAttributeFree;
	}

	public void setProductAttributeFree(Boolean productAttributeFree) {
		this.productAttributeFree = productAttributeFree;
	}

	public BigDecimal getProductAtributePrice() {
		return productAtributePrice;
	}

	public void setProductAtributePrice(BigDecimal productAtributePrice) {
		this.productAtributePrice = productAtributePrice;
	}

	public BigDecimal getProductAttributeWeight() {
		return productAttributeWeight;
	}

	public void setProductAttributeWeight(BigDecimal productAttributeWeight) {
		this.productAttributeWeight = productAttributeWeight;
	}

	public Integer getProductAttributeSortOrd() {
		return productAttributeSortOrd;
	}

	public void setProductAttributeSortOrd(Integer productAttributeSortOrd) {
		this.productAttributeSortOrd = productAttributeSortOrd;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Long getOptionId() {
		return optionId;
	}

	public void setOptionId(Long optionId) {
		this.optionId = optionId;
	}

	public Long getOptionValueId() {
		return optionValueId;
	}

	public void setOptionValueId(Long optionValueId) {
		this.optionValueId = optionValueId;
	}

	public Integer getProductAttributeSku() {
		return productAttributeSku;
	}

	public void setProductAttributeSku(Integer productAttributeSku) {
		this.productAttributeSku = productAttributeSku;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionValueName() {
		return optionValueName;
	}

	public void setOptionValueName(String optionValueName) {
		this.optionValueName = optionValueName;
	}

	public Boolean getDisplayInList() {
		return displayInList;
	}

	public void setDisplayInList(Boolean displayInList) {
		this.displayInList = displayInList;
	}

	/**
	 * Sorts the list in place, ascending by sort number, and returns the same list. Each sort
	 * number is unboxed, so every element needs a non-null value; for example, orders 2, 0, 1
	 * become 0, 1, 2.
	 */
	public static List<ProductAttribute> sortByOrder(List<ProductAttribute> productAtributes) {
		Collections.sort(productAtributes, new Comparator<ProductAttribute>() {

			@Override
			public int compare(ProductAttribute o1, ProductAttribute o2) {
				return compareSortOrder(o1, o2);
			}

			public int compareSortOrder(ProductAttribute att1, ProductAttribute att2) {
				return att1.getProductAttributeSortOrd() - att2.getProductAttributeSortOrd();
			}

		});
		return productAtributes;
	}
	
	/**
	 * Never returns null; a null list gives an empty result. Given option ids 3 ("Color", "Red",
	 * order 1), 4 ("Size", "M", order 2) and 3 ("Color", "Blue", order 3), the result is Color
	 * with Red and Blue, then Size with M.
	 */
	public static List<ProductAttributeVo> toProductAttributeVo(List<ProductAttribute> attributes, boolean onlyDisplayInList){
		
		List<ProductAttributeVo> attributeVos;
		if(attributes == null){
			attributeVos = new ArrayList<ProductAttributeVo>();
		}else{
			//取出需要在列表中显示的'产品属性'值
			if(onlyDisplayInList){
				// Builds a new list of rows whose display flag is exactly TRUE; null or false
				// flags are dropped. The caller's list is left untouched here.
				List<ProductAttribute> productAttributes = new ArrayList<ProductAttribute>();
				for(ProductAttribute attr:attributes){
					if(Boolean.TRUE.equals(attr.getDisplayInList())){
						productAttributes.add(attr);
					}
				}
				attributes = productAttributes;
			}
			
			// Reorders whichever list is current: the filtered copy, or the caller's own list when
			// no filter applies. The grouping below relies on this order for both groups and
			// values.
			sortByOrder(attributes);
			
			//如果有'样式','尺寸'等，则分别解析到样式和尺寸
			attributeVos = new ArrayList<ProductAttributeVo>();
			// Holds the option ids that already have a group, so a repeated id adds its values to
			// the first group instead of starting another one.
			Set<Long> addSet = new HashSet<Long>();
	
			for (ProductAttribute productAtribute : attributes) {
				// A null option id is added to the set once. The first row with a null id gives a
				// single group with no values, since the inner check rejects null ids.
				if(!addSet.contains(productAtribute.getOptionId())){
					ProductAttributeVo attributeVo = new ProductAttributeVo();
					attributeVo.setAttributeId(productAtribute.getOptionId());
					// The group name comes from the first matching row after sorting, so rows of
					// one option that carry different names show only the lowest-ordered name.
					attributeVo.setAttributeName(productAtribute.getOptionName());
					List<ProductAttributeVo.ProductAttributeValue> attributeValues = new ArrayList<ProductAttributeVo.ProductAttributeValue>();
					addSet.add(productAtribute.getOptionId());
					// Scans all rows again for each new option id, so the work grows with the
					// square of the list size.
					for (ProductAttribute att : attributes) {
						if(att != null && (att.getOptionId() != null) && att.getOptionId().equals(productAtribute.getOptionId())){
							ProductAttributeVo.ProductAttributeValue value = new ProductAttributeVo.ProductAttributeValue();
							value.setAttributeValue(att.getOptionValueName());
							value.setAttributeValueId(att.getOptionValueId());
							attributeValues.add(value);
						}
					}
					attributeVo.setAttributeValues(attributeValues);
					attributeVos.add(attributeVo);
				}
			}
		}
		
		return attributeVos;
		
	}
}
