/*
 * Holds one coupon's attributes as plain values: its code, validity and issue dates, redemption
 * flags, discount terms, and lists for company, division, group, department, class, sub-class and
 * brand. Every field is kept as a String or an untyped List, so nothing here parses, validates or
 * defaults a value. Each getter returns exactly what its setter last stored, and fields stay null
 * until set. Because the fields are package-private, code in the same package can also read and
 * write them directly, bypassing the accessors.
 */
package com.telverix.isg.pos.api;

import java.util.List;

/**
 * Package-private, so code outside this package cannot name this type.
 */
class CouponDetails {

	String code;
	/**
	 * Dates and flags such as this one are stored as text with no enforced format, so comparing or
	 * testing them means parsing the string first.
	 */
	String valid_till;
	String issued_on;
	String is_redeemable;
	String series_code;
	String description;
	String redeemed;
	String discount_on;
	String discount_type;
	/**
	 * Amounts are also text; an unset amount is null rather than zero, so parsing code must handle
	 * null before converting.
	 */
	String discount_value;
	String min_bill_amount;
	String discount_code;
	String valid_with_discounted;
	/**
	 * These Lists declare no element type, so readers must cast each element to whatever the
	 * setter's caller put in.
	 */
	List companyHierarchy;
	List divisionHierarchy;
	List groupHierarchy;
	List departmentHierarchy;
	List classHierarchy;
	List subClassHierarchy;
	List brandName;
	
	public List getCompanyHierarchy() {
		return companyHierarchy;
	}
	/**
	 * Stores the caller's list reference itself, so later changes to that list through either
	 * reference are seen by both this object and the caller.
	 */
	public void setCompanyHierarchy(List companyHierarchy) {
		this.companyHierarchy = companyHierarchy;
	}
	public List getDivisionHierarchy() {
		return divisionHierarchy;
	}
	public void setDivisionHierarchy(List divisionHierarchy) {
		this.divisionHierarchy = divisionHierarchy;
	}
	public List getGroupHierarchy() {
		return groupHierarchy;
	}
	public void setGroupHierarchy(List groupHierarchy) {
		this.groupHierarchy = groupHierarchy;
	}
	public List getDepartmentHierarchy() {
		return departmentHierarchy;
	}
	public void setDepartmentHierarchy(List departmentHierarchy) {
		this.departmentHierarchy = departmentHierarchy;
	}
	public List getClassHierarchy() {
		return classHierarchy;
	}
	public void setClassHierarchy(List classHierarchy) {
		this.classHierarchy = classHierarchy;
	}
	public List getSubClassHierarchy() {
		return subClassHierarchy;
	}
	public void setSubClassHierarchy(List subClassHierarchy) {
		this.subClassHierarchy = subClassHierarchy;
	}
	public List getBrandName() {
		return brandName;
	}
	public void setBrandName(List brandName) {
		this.brandName = brandName;
	}
	public String getValid_with_discounted() {
		return valid_with_discounted;
	}
	public void setValid_with_discounted(String valid_with_discounted) {
		this.valid_with_discounted = valid_with_discounted;
	}
	public String getDiscount_type() {
		return discount_type;
	}
	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}
	public String getDiscount_value() {
		return discount_value;
	}
	public void setDiscount_value(String discount_value) {
		this.discount_value = discount_value;
	}
	public String getMin_bill_amount() {
		return min_bill_amount;
	}
	public void setMin_bill_amount(String min_bill_amount) {
		this.min_bill_amount = min_bill_amount;
	}
	public String getDiscount_code() {
		return discount_code;
	}
	public void setDiscount_code(String discount_code) {
		this.discount_code = discount_code;
	}
	public String getDiscount_on() {
		return discount_on;
	}
	public void setDiscount_on(String discount_on) {
		this.discount_on = discount_on;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getValid_till() {
		return valid_till;
	}
	public void setValid_till(String valid_till) {
		this.valid_till = valid_till;
	}
	public String getIssued_on() {
		return issued_on;
	}
	public void setIssued_on(String issued_on) {
		this.issued_on = issued_on;
	}
	public String getSeries_code() {
		return series_code;
	}
	public void setSeries_code(String series_code) {
		this.series_code = series_code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRedeemed() {
		return redeemed;
	}
	public void setRedeemed(String redeemed) {
		this.redeemed = redeemed;
	}
	/**
	 * Returns the flag as stored text, so any check on it is a string comparison, not a boolean
	 * test.
	 */
	public String getIs_redeemable() {
		return is_redeemable;
	}
	public void setIs_redeemable(String is_redeemable) {
		this.is_redeemable = is_redeemable;
	}
}
