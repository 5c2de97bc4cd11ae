package com.fenvano.lemp.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * CourierParser: carrier by name (first listed wins), tracking number by the carrier's length.
 */
public class CourierParserTest {

    private static String parsed(String text) {
        ParcelMessage p = CourierParser.Companion.parse(text);
        return p == null ? null : p.getCompanyCode() + " " + p.getCompanyName() + " " + p.getParcelNo();
    }

    @Test
    public void carrierAndTrackingNumber() {
        assertEquals("CJ CJ대한통운 601234567890", parsed("CJ대한통운 운송장 6012-3456-7890 발송"));
        assertEquals("POST 우체국택배 6012345678901", parsed("우체국 등기 6012345678901"));
        // a 12-digit CJ run is taken whole, a 10-digit one too
        assertEquals("CJ CJ대한통운 1234567890", parsed("대한통운 1234567890"));
        // the last number of the carrier's length wins
        assertEquals("HANJIN 한진택배 222222222222", parsed("한진택배 111111111111 변경 222222222222"));
    }

    @Test
    public void firstListedCarrierWinsAndConvenienceStoresByBrand() {
        assertEquals("HLC 롯데택배 123456789012", parsed("롯데택배 한진 123456789012"));
        assertEquals("CJ CU편의점택배 123456789012", parsed("CU편의점 123456789012"));
        assertEquals("CVSNET GS25편의점택배 1234567890", parsed("편의점택배 GS25 1234567890"));
    }

    @Test
    public void noCarrierOrNoNumberOfItsLengthGivesNothing() {
        assertNull(parsed("주문 123456789012 확인"));
        assertNull(parsed("우체국 123456789012"));
        assertNull(parsed(""));
        assertNull(parsed(null));
    }
}
