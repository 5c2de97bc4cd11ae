/*
 * One parcel record; id is the store's _id row key.
 */
package com.fenvano.lemp.plugin.notification

data class ParcelMessage(val id: Int, val companyName: String, val companyCode: String, val parcelNo: String, val productName: String, val msgTime: Long)
