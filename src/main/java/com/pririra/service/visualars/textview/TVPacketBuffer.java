package com.pririra.service.visualars.textview;

import com.pririra.util.DebugLog;

import app.glue.StringDecoder;

/**
 * TextView 패킷 버퍼 클래스
 *
 * 수신된 헤더와 페이로드를 저장하고
 * 헤더에서 전체 길이를 계산한다.
 */
public class TVPacketBuffer
{
    private static final String TAG = StringDecoder.decode("");

    // ======== 버퍼 필드 ========
    private byte[] headerBytes = null; // 헤더 바이트 배열
    private byte[] payloadBytes = null;  // 페이로드 바이트 배열
    private int headerLength;       // 헤더 길이
    private int totalLength;        // 전체 패킷 길이
    private int remaining;          // 남은 데이터 길이

    public byte[] getPayloadBytes() { return payloadBytes; }


    public int parseTotalLength()
    {
        try
        {
            String payLoadStr = new String(headerBytes);
            payLoadStr = payLoadStr.replaceAll(StringDecoder.decode(""), "");
            int parsed = Integer.parseInt(payLoadStr);
            int wantSize = parsed - 9;
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + parsed + StringDecoder.decode("") + wantSize);
            return wantSize;
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public byte[] getHeaderBytes() { return headerBytes; }
    public int getHeaderLength() { return headerLength; }
    public int getRemaining() { return remaining; }

    public void setPayload(byte[] responsePayload)
    {
        payloadBytes = responsePayload;
        totalLength = parseTotalLength();
        remaining = totalLength - responsePayload.length;
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + totalLength + StringDecoder.decode("") + responsePayload.length + StringDecoder.decode("") + remaining);
    }

    public void setHeader(byte[] header)
    {
        headerBytes = header;
        headerLength = header.length;
    }
}
