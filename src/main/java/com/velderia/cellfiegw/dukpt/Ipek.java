package com.velderia.cellfiegw.dukpt;

import com.velderia.cellfiegw.proxy.HostMessage;
import com.velderia.cellfiegw.proxy.PayData;
import com.velderia.network.HttpPostHandler;

public class Ipek extends HttpPostHandler {
	final String DUKPT = "dukpt";
	final String IPEK = "ipek";

	public Ipek(boolean outLog) {
		this.outLog = outLog;
	}
	
	public void sendMessage(InData inData, OutData outData) {
		try {
			String outMessage = gson.toJson(inData);
			String resMessage = postMessage(outMessage, new String[] {DUKPT, IPEK});
			ResData resData = gson.fromJson(resMessage, ResData.class);

			outData.outResultCode = resData.getOutResultCode();
			outData.outDukptRespCode = resData.getOutDukptRespCode();
			outData.outDukptRespMsg = resData.getOutDukptRespMsg();
			outData.outEnc = resData.getOutEnc().getBytes();
		} catch (Exception e) {
			outData.outResultCode = HostMessage.C199;
		}
	}
	
	public static class InData {
		String inCatID;
		String inEnc;
		String inKsn;
		String inTermName = PayData.Info.termName;
		String inTermOS = PayData.Info.termOS;
		
		public void setInCatID(String inCatID) {
			this.inCatID = inCatID;
		}
		
		public void setInEnc(String inEnc) {
			this.inEnc = inEnc;
		}
		
		public void setInKsn(String inKsn) {
			this.inKsn = inKsn;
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
		byte[] outEnc;

		public OutData() {
		}

		public OutData(HostMessage code) {
			outResultCode = code;
		}
		
		public void clearBuffer() {
			outEnc = new byte[] {(byte)0};
		}

		public int getOutDukptRespCode() {
			return outDukptRespCode;
		}

		public String getOutDukptRespMsg() {
			return outDukptRespMsg;
		}

		public byte[] getOutEnc() {
			return outEnc;
		}

		public HostMessage getOutResultCode() {
			return outResultCode;
		}
	}

	public class ResData {
		HostMessage outResultCode;
		int outDukptRespCode;
		String outDukptRespMsg;
		String outEnc;

		private ResData() {
		}
		
		public int getOutDukptRespCode() {
			return outDukptRespCode;
		}
		
		public String getOutDukptRespMsg() {
			return outDukptRespMsg;
		}
		
		public String getOutEnc() {
			return outEnc;
		}

		public HostMessage getOutResultCode() {
			return outResultCode;
		}

		public void setOutResultCode(HostMessage outResultCode) {
			this.outResultCode = outResultCode;
		}
	}
}
