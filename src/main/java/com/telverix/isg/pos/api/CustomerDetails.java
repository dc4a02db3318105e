/*
 * Holds one customer's profile and loyalty data as plain text fields. Each field is read and
 * written through a matching get/set pair with no checks or conversion. Every value is a String,
 * counts and points included, so a number such as 120 stays the text "120" and any parsing falls
 * to the caller.
 */
package com.telverix.isg.pos.api;

import java.util.List;

/**
 * POJO class to hold Customer Details JSON.
 *
 */
class CustomerDetails
{
	/**
	 * These fields are package-private, so code in the same package can read or assign them
	 * directly and skip the accessors. A field that is never set stays null, and its getter then
	 * returns null.
	 */
	String mobile;
	String email;
	/**
	 * Accessor names keep the underscore, so under JavaBeans naming getExternal_id yields the
	 * property external_id, matching this field name exactly; the other underscored fields follow
	 * the same pattern.
	 */
	String external_id;
	String firstname;
	String lastname;
    /**
     * Points, slab and the visit counts are text, so comparing or summing them needs parsing
     * first. For example, "9" sorts after "10" when compared as strings.
     */
    String loyalty_points;
    String current_slab;
    String gender;
    String pincode;
    String dateMonth;
    /**
     * This is a raw List, so element types are not checked: anything can be stored, and readers
     * must cast each element themselves.
     */
    List couponDescriptions;
    String lastVisit;
    String visitsInThreeMonths;
    String visitsInTwelveMonths;
    String cardType;
    String coBranded;
    String points_expiring;
    String points_expire_by;

    public String getPoints_expiring()
    {
        return points_expiring;
    }

    public void setPoints_expiring(String points_expiring)
    {
        this.points_expiring = points_expiring;
    }

    public String getPoints_expire_by()
    {
        return points_expire_by;
    }

    public void setPoints_expire_by(String points_expire_by)
    {
        this.points_expire_by = points_expire_by;
    }

    public String getCoBranded()
    {
        return coBranded;
    }

    public void setCoBranded(String coBranded)
    {
        this.coBranded = coBranded;
    }

    public String getCardType()
    {
        return cardType;
    }

    public void setCardType(String cardType)
    {
        this.cardType = cardType;
    }

    public String getVisitsInThreeMonths()
    {
        return visitsInThreeMonths;
    }

    public void setVisitsInThreeMonths(String visitsInThreeMonths)
    {
        this.visitsInThreeMonths = visitsInThreeMonths;
    }

    public String getVisitsInTwelveMonths()
    {
        return visitsInTwelveMonths;
    }

    public void setVisitsInTwelveMonths(String visitsInTwelveMonths)
    {
        this.visitsInTwelveMonths = visitsInTwelveMonths;
    }

    public String getLastVisit()
    {
        return lastVisit;
    }

    public void setLastVisit(String lastVisit)
    {
        this.lastVisit = lastVisit;
    }

    public String getPincode()
    {
        return pincode;
    }

    public void setPincode(String pincode)
    {
        this.pincode = pincode;
    }

    public String getDateMonth()
    {
        return dateMonth;
    }

    public void setDateMonth(String dateMonth)
    {
        this.dateMonth = dateMonth;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list alter
     * this object's list.
     */
    public List getCouponDescriptions()
    {
        return couponDescriptions;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list also show
     * up here.
     */
    public void setCouponDescriptions(List couponDescriptions)
    {
        this.couponDescriptions = couponDescriptions;
    }

    public String getGender()
    {
        return gender;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public String getLoyalty_points()
    {
        return loyalty_points;
    }

    public void setLoyalty_points(String loyalty_points)
    {
        this.loyalty_points = loyalty_points;
    }

    public String getCurrent_slab()
    {
        return current_slab;
    }

    public void setCurrent_slab(String current_slab)
    {
        this.current_slab = current_slab;
    }

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getExternal_id()
    {
        return external_id;
    }

    public void setExternal_id(String external_id)
    {
        this.external_id = external_id;
    }

    public String getFirstname()
    {
        return firstname;
    }

    public void setFirstname(String firstname)
    {
        this.firstname = firstname;
    }

    public String getLastname()
    {
        return lastname;
    }

    public void setLastname(String lastname)
    {
        this.lastname = lastname;
    }
}
