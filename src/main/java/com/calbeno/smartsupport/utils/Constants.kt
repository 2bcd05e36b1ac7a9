/*
 * Defines the backend endpoint paths as constants in one place, so callers can refer to them by
 * name. The values are relative paths with no host and no leading slash. Each one is kept exactly
 * as written, including whether the version segment is "V1" or "v1".
 */
package com.calbeno.smartsupport.utils

class Constants {

    /**
     * Each const val here is a compile-time constant that can be read as Constants.NAME without
     * creating an instance. It is inlined at every use site, so changing a value only takes effect
     * in code that is recompiled.
     */
    companion object{
        const val LOGIN_URL = "Api/V1/Users/Login"
        const val REGISTER_URL = "Api/v1/Users/Register"
        const val EULA_URL = "Api/V1/Eulas/Latest"
        const val CURRENT_USER_URL = "Api/V1/Users/CurrentUser"
        const val EDIT_URL = "Api/V1/Users/Edit"
        const val CREATE_SERVICE_REQ_URL = "Api/V1/ServiceTickets/Create"
        const val CREATE_RMA_URL = "Api/V1/RMA/Create"
        /**
         * The two serial-number validation paths differ only in their last segment, RMA here and
         * Warranty below.
         */
        const val VALIDATE_SERIAL_NUMBER_URL = "Api/V1/SerialNumbers/Validate/RMA"
        const val FORGOT_PWD_URL = "Api/v1/Users/ForgotPassword"
        const val VIDEOS_GET_PUBLISHED_PRODUCT_LIST_URL =  "Api/V1/Videos/GetPublishedProductNameList"
        const val VIDEOS_GET_PUBLISHED_LIST_URL =  "Api/v1/videos/GetPublishedList"
        const val RESOURCE_PUBLISHED_CATEGORY_URL = "Api/V1/Resources/GetPublishedCategoryList"
        const val RESOURCE_PUBLISHED_LIST_URL = "Api/v1/Resources/GetPublishedList"
        const val  GET_ROOT_NODES_URL = "Api/v1/Troubleshooting/GetRootNodes"
        const val  GET_NODE_DETAILS_URL = "Api/v1/Troubleshooting/GetNodeDetails"
        const val RMA_DETAILS_URL = "Api/V1/RMA/Details"
        const val EULA_SIGN_URL = "Api/V1/Eulas/Sign"
        const val ASK_AN_EXPERT_SUBMIT_URL = "Api/V1/Questions/AskAnExpert"
        const val  ASK_AN_EXPERT_GET_PUBLISHED_LIST_URL = "Api/V1/Pages/GetPublishedList"
        const val ASK_AN_EXPERT_GET_DETAILS_URL = "Api/V1/Pages/GetDetails"
        /**
         * This value does not follow the "Api/V..." pattern that every other entry uses.
         */
        const val MY_POLICY_URL = "my.policy"
        const val WARRANTY_GET_SERIAL_NUMBER_URL = "Api/V1/SerialNumbers/SearchHistory/Warranty"
        const val WARRANTY_VALIDATE_SERIAL_NUMBER_URL = "Api/V1/SerialNumbers/Validate/Warranty"
        const val WARRANTY_STATUS_URL = "Api/V1/Warranty/Status"

    }
}
