/*
 * Carries one attribute choice stored against an order line, such as an option name with its
 * chosen value, price and weight. The two static helpers turn a list of these rows into display
 * value objects. sortByOrder reorders rows by their sort number. toProductAttributeVo can filter
 * the rows to those flagged for list display, then sorts them and groups them by option id, so
 * each option appears once with all of its chosen values.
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

public class OrderProductAttribute implements Serializable {

	private static final long serialVersionUID = -7038813529215006181L;

	private Long orderProductAttributeId;

    private Long orderProductId;

    private String productAttributeName;

    private String productAttributeValName;

    private BigDecimal productAttributeWeight;

    private BigDecimal productAttributePrice;

    private Boolean productAttributeIsFree;

    private Integer productAttributeSortOrd;

    private Boolean displayInList;

    private Boolean productAttributeForDisp;
    
    private Long productOptionId;
    
    private Long productOptionValueId;

    public Long getOrderProductAttributeId() {
        return orderProductAttributeId;
    }

    public void setOrderProductAttributeId(Long orderProductAttributeId) {
        this.orderProductAttributeId = orderProductAttributeId;
    }

    public Boolean getProductAttributeIsFree() {
        return productAttributeIsFree;
    }

    public void setProductAttributeIsFree(Boolean productAttributeIsFree) {
        this.productAttributeIsFree = productAttributeIsFree;
    }

    public String getProductAttributeName() {
        return productAttributeName;
    }

    public void setProductAttributeName(String productAttributeName) {
        // Strips leading and trailing whitespace and keeps null as null, so " Size " is stored as
        // "Size".
        this.productAttributeName = productAttributeName == null ? null : productAttributeName.trim();
    }

    public BigDecimal getProductAttributePrice() {
        return productAttributePrice;
    }

    public void setProductAttributePrice(BigDecimal productAttributePrice) {
        this.productAttributePrice = productAttributePrice;
    }

    public String getProductAttributeValName() {
        return productAttributeValName;
    }

    public void setProductAttributeValName(String productAttributeValName) {
        // Trims the same way as the name, so the stored value never carries surrounding spaces
        // unless null.
        this.productAttributeValName = productAttributeValName == null ? null : productAttributeValName.trim();
    }

    public BigDecimal getProductAttributeWeight() {
        return productAttributeWeight;
    }

    public void setProductAttributeWeight(BigDecimal productAttributeWeight) {
        this.productAttributeWeight = productAttributeWeight;
    }

	public Long getProductOptionId() {
		return productOptionId;
	}

	public void setProductOptionId(Long productOptionId) {
		this.productOptionId = productOptionId;
	}

	public Long getProductOptionValueId() {
		return productOptionValueId;
	}

	public void setProductOptionValueId(Long productOptionValueId) {
		this.productOptionValueId = productOptionValueId;
	}

	public Long getOrderProductId() {
		return orderProductId;
	}

	public void setOrderProductId(Long orderProductId) {
		this.orderProductId = orderProductId;
	}

	public Integer getProductAttributeSortOrd() {
		return productAttributeSortOrd;
	}

	public void setProductAttributeSortOrd(Integer productAttributeSortOrd) {
		this.productAttributeSortOrd = productAttributeSortOrd;
	}

	public Boolean getDisplayInList() {
		return displayInList;
	}

	public void setDisplayInList(Boolean displayInList) {
		this.displayInList = displayInList;
	}

	public Boolean getProductAttributeForDisp() {
		return productAttributeForDisp;
	}

	public void setProductAttributeForDisp(Boolean productAttributeForDisp) {
		this.productAttributeForDisp = productAttributeForDisp;
	}

	/**
	 * Sorts the given list in place, ascending by sort number, and returns the same list object
	 * for chaining. Each sort number is unboxed in the comparator, so every element needs a
	 * non-null value. For example, orders 3, 1, 2 come back as 1, 2, 3.
	 */
	public static List<OrderProductAttribute> sortByOrder(List<OrderProductAttribute> attributes){
		Collections.sort(attributes, new Comparator<OrderProductAttribute>() {

			@Override
			public int compare(OrderProductAttribute o1, OrderProductAttribute o2) {
				return compareSortOrder(o1, o2);
			}

			private int compareSortOrder(OrderProductAttribute att1, OrderProductAttribute att2) {
				return att1.getProductAttributeSortOrd()
						- att2.getProductAttributeSortOrd();
			}

		});
		return attributes;
	}
	
	/**
	 * Returns a new list and never null; a null input gives an empty list. The ids in the example
	 * below are the option ids of the input rows. Rows with option ids 5 (order 1, "Red"), 7
	 * (order 2, "L") and 5 (order 3, "Blue") become two groups: id 5 with values Red and Blue,
	 * then id 7 with value L.
	 */
	public static List<ProductAttributeVo> toProductAttributeVo(List<OrderProductAttribute> attrs, boolean onlyDisplayInList){
		//取出需要在列表中显示的'产品属性'值
		if(onlyDisplayInList && attrs != null){
			// Filtering copies into a fresh list, so in this case the later sort reorders only the
			// copy and the caller's list keeps its order.
			List<OrderProductAttribute> attributes = new ArrayList<OrderProductAttribute>();
			for(OrderProductAttribute attr:attrs){
				// A null display flag counts as false, so only rows explicitly set to true
				// survive.
				if(Boolean.TRUE.equals(attr.getDisplayInList())){
					attributes.add(attr);
				}
			}
			attrs = attributes;
		}
		
		List<ProductAttributeVo> attributeVos;
		if(attrs == null){
			attributeVos = new ArrayList<ProductAttributeVo>();
		}else{
			// With no filtering, this sorts the caller's own list in place. Sorting first makes
			// both the group order and the value order inside each group follow the sort number.
			sortByOrder(attrs);
			
			//如果有'样式','尺寸'等，则分别解析到样式和尺寸
			attributeVos = new ArrayList<ProductAttributeVo>();
			// Records the option ids that already have a group, so each id yields at most one
			// group even when it appears on several rows.
			Set<Long> addSet = new HashSet<Long>();
	
			for (OrderProductAttribute orderProductAtribute : attrs) {
				// A null option id also goes into the set. The first such row makes one group
				// whose value list stays empty, because the inner match needs non-null ids, and
				// later null rows are skipped.
				if(!addSet.contains(orderProductAtribute.getProductOptionId())){
					ProductAttributeVo attributeVo = new ProductAttributeVo();
					attributeVo.setAttributeId(orderProductAtribute.getProductOptionId());
					// The group takes its name from the first row of that option in sorted order,
					// which is the row with the lowest sort number.
					attributeVo.setAttributeName(orderProductAtribute.getProductAttributeName());
					List<ProductAttributeVo.ProductAttributeValue> attributeValues = new ArrayList<ProductAttributeVo.ProductAttributeValue>();
					addSet.add(orderProductAtribute.getProductOptionId());
					// Rescans the whole sorted list for every new option id, so building the
					// groups costs time proportional to the square of the list length.
					for (OrderProductAttribute att : attrs) {
						if(att.getProductOptionId() != null && (orderProductAtribute.getProductOptionId() != null) 
								&& att.getProductOptionId().equals(orderProductAtribute.getProductOptionId())){
							ProductAttributeVo.ProductAttributeValue value = new ProductAttributeVo.ProductAttributeValue();
							value.setAttributeValue(att.getProductAttributeValName());
							value.setAttributeValueId(att.getProductOptionValueId());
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
