/*
 * A mutable profile record filled through setters. Static lookups turn a stored region, department
 * or product string into its position in the matching choice list. A value the list does not hold
 * maps to 0, the prompt, so an unknown value reads as no choice.
 */
package com.calbeno.smartsupport;

import com.calbeno.smartsupport.Views.EULA.EULA;

import java.util.Arrays;

/*
Signed-in user data object, with the choice lists its profile fields are picked from
*/

public class User {

    //  Index 0 of each list is the prompt, which counts as no choice
    public static String[] regions = {"Select a region", "North America", "Europe", "Asia Pacific", "Latin America", "Middle East / Africa"};
    public static String[] dept = {"Select a department", "Technical Support", "Sales", "Service and Repairs", "Training"};
    public static String[] products = {"Select a product", "EdgeVR / Vid-Center / Op-Center"};

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String companyName;
    private String region;
    private String product;
    private boolean acceptedGDPR;
    private EULA acceptedEULA;

    /**
     * For example, getRegionIndex("Asia Pacific") returns 3.
     */
    public static int getRegionIndex(String region) {
        return indexOf(regions, region);
    }

    public static int getDeptIndex(String department) {
        return indexOf(dept, department);
    }

    public static int getProductIndex(String product) {
        return indexOf(products, product);
    }

    /**
     * Matching uses equals, so it is exact and case-sensitive: "europe" gives 0 while "Europe"
     * gives 2. A null entry also gives 0, because no list holds null.
     */
    private static int indexOf(String[] list, String entry) {
        int index = Arrays.asList(list).indexOf(entry);
        return index < 0 ? 0 : index;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public boolean getAcceptedGDPR() {
        return acceptedGDPR;
    }

    public void setAcceptedGDPR(boolean acceptedGDPR) {
        this.acceptedGDPR = acceptedGDPR;
    }

    public EULA getAcceptedEULA() {
        return acceptedEULA;
    }

    public void setAcceptedEULA(EULA acceptedEULA) {
        this.acceptedEULA = acceptedEULA;
    }
}
