package com.fenvano.lemp.plugin.notification

/**
 * A parcel parsed by CourierParser is stored and sent as a ParcelMessage (id 0 until stored).
 */
typealias Shipment = ParcelMessage
