package com.velderia.cellfiegw.dukpt;

import com.velderia.cellfiegw.proxy.HostMessage;
import com.velderia.cellfiegw.proxy.PayData;
import com.velderia.network.HttpPostHandler;

public class Keydn extends HttpPostHandler {
	final String DUKPT = "dukpt";
	final String KEYDN = "keydn";

	public Keydn(boolean outLog) {
		this.outLog = outLog;
	}
	
	public void sendMessage(InData inData, OutData outData) {
		try {
			String jsonData = gson.toJson(inData);
			String resMessage = postMessage(jsonData, new String[] {DUKPT, KEYDN});
			ResData resData = gson.fromJson(resMessage, ResData.class);
			
			outData.outResultCode = resData.getOutResultCode();
			outData.outDukptRespCode = resData.getOutDukptRespCode();
			outData.outDukptRespMsg = resData.getOutDukptRespMsg();
			outData.outRandomData = resData.getOutRandomData().getBytes();
			outData.outHashData = resData.getOutHashData().getBytes();
			outData.outSignValue = resData.getOutSignValue().getBytes();
		} catch (Exception e) {
			outData.outResultCode = HostMessage.C199;
		}
	}

	public static class InData {
		String inCatID;
		String inStoreNum;
		String inTermName = PayData.Info.termName;
		String inTermOS = PayData.Info.termOS;

		public void setInCatID(String inCatID) {
			this.inCatID = inCatID;
		}
		
		public void setInStoreNum(String inStoreNum) {
			this.inStoreNum = inStoreNum;
		}
		
		public void setInTermName(String inTermName) {
			this.inTermName = inTermName;
		}
		
		public void setInTermOS(String inTermOS) {
			this.inTermOS = inTermOS;
		}
	}
	
	public static class OutData {
		HostMessage outResultCode;
		int outDukptRespCode;
		String outDukptRespMsg;
		byte[] outRandomData;
		byte[] outHashData;
		byte[] outSignValue;

		public OutData() {
		}
		
		public OutData(HostMessage code) {
			outResultCode = code;
		}
		
		public void clearBuffer() {
			outRandomData = new byte[] {(byte)0};
			outHashData = new byte[] {(byte)0};
			outSignValue = new byte[] {(byte)0};
		}

		public int getOutDukptRespCode() {
			return outDukptRespCode;
		}

		public String getOutDukptRespMsg() {
			return outDukptRespMsg;
		}

		public byte[] getOutHashData() {
			return outHashData;
		}

		public byte[] getOutRandomData() {
			return outRandomData;
		}

		public HostMessage getOutResultCode() {
			return outResultCode;
		}

		public byte[] getOutSignValue() {
			return outSignValue;
		}		
	}

	public class ResData {
		HostMessage outResultCode;
		int outDukptRespCode;
		String outDukptRespMsg;
		String outRandomData;
		String outHashData;
		String outSignValue;
		
		public int getOutDukptRespCode() {
			return outDukptRespCode;
		}
		
		public String getOutDukptRespMsg() {
			return outDukptRespMsg;
		}
		
		public String getOutHashData() {
			return outHashData;
		}
		
		public String getOutRandomData() {
			return outRandomData;
		}
		
		public HostMessage getOutResultCode() {
			return outResultCode;
		}
		
		public String getOutSignValue() {
			return outSignValue;
		}
	}
}
