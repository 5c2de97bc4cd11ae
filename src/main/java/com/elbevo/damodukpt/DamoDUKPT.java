/*
 * Wraps a native DUKPT client library behind one shared instance that keeps the device KSN, the
 * PIN-entry keys and the future-key register in fields, and persists them in encrypted
 * preferences. getInstance must be called first, then initInstance, which creates the device ID,
 * builds the KSN and key-encryption key through MakeKSNAndExternalKey, and allocates the key
 * holders. DUKPTClient_PK_Auth_Start fills randValue and returns an encrypted random value.
 * DUKPTClient_PK_Auth_End passes randValue, ksn and ipek to the native side, loads the initial key
 * and calls DUKPTClient_GenerateCipherKey, which requests a PIN entry and saves the register.
 * DUKPTClient_CRYPT_EncryptEx encrypts with the current entry's request encryption key.
 */
package com.elbevo.damodukpt;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.velderia.cellfie.entry.data.Config;
import com.velderia.cellfie.entry.data.encryptedprefer.EncryptedPrefer;
import com.velderia.cellfie.entry.util.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DamoDUKPT
{
	public static final int DAMO_DUKPT_FLAG_USE_ALL_KEY = 0x7;

	/**
	 * Each constant's integer comes from getValue; padType holds that integer, which the native
	 * encrypt call receives as its last argument.
	 */
	public static enum PADDING_TYPE {
		DAMO_PKCS7_PADDING(0), //==> PKCS#7 padding
		DAMO_ZERO_PADDING(1); //==> null padding

		public final int value;

		private PADDING_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}


	}		// AES padding type

	/**
	 * The integer from getValue is what modeType stores and passes to the native encrypt call.
	 */
	public static enum MODE_TYPE {
		CBC_MODE(0), //==> CBC Mode
		CFB_MODE(1); //==> CFB Mode

		public final int value;

		private MODE_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}		// AES mode type

	/**
	 * The integer from getValue is what algorithmType stores and passes to the native encrypt
	 * call.
	 */
	public static enum ALGO_TYPE {
		AES_128(0), //==> ALG_AES_128
		AES_192(1), //==> ALG_AES_192
		AES_256(2), //==> ALG_AES_256
		SEED_128(3), //==> ALG_SEED_128
		HIGHT(4), //==> ALG_HIGHT
		TDES(5); //==> ALG_DES

		public final int value;

		private ALGO_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}		// cipher algorithm type

	/**
	 * Runs before any native method below can be bound; if the library can't be loaded, class
	 * initialization fails.
	 */
	static
	{
		System.loadLibrary("jnidukpt_cli");
	}

	/**
	 * The instance is built on first access to this holder, which getInstance triggers only after
	 * setting callerContext, so the constructor sees that context.
	 */
	public static final class InstanceHolder
	{
		public static final DamoDUKPT instance = new DamoDUKPT();
	}

	/**
	 * Each call overwrites callerContext and the instance's context. prefs stays bound to the
	 * first call's context because the instance is built only once.
	 */
	public static synchronized DamoDUKPT getInstance(Context applicationContext)
	{
		callerContext = applicationContext;
		InstanceHolder.instance.context = applicationContext;
		return InstanceHolder.instance;
	}

	public Context context;

	/** The latest getInstance call's context: the first call builds the instance's prefs with it. */
	private static Context callerContext;

	/**
	 * Left null when the encrypted store can't be created; every method that reads or writes
	 * preferences needs it non-null.
	 */
	public final EncryptedPrefer prefs;

	public DukptPinEntry pinEntry;
	public DukptFutureKeyInfo futureKeyInfo;

	/**
	 * Reads the static callerContext, so it must run through InstanceHolder after getInstance has
	 * set it.
	 */
	public DamoDUKPT()
	{
		EncryptedPrefer encryptedPrefer = null;
		try {
			encryptedPrefer = EncryptedPrefer.getInstance(callerContext);
		} catch(IOException | GeneralSecurityException e){
			// 생성에 실패하면 prefs는 null로 남는다.
		}
		this.prefs = encryptedPrefer;
		// 10 bytes, the same as DukptPinEntry.KSN_SIZE.
		ksn = new byte[10];
	}

	private native int DAMO_DUPKT_Load_Initial_Key (byte[] IPEK, int IPEKLen, byte[] KSN, int KSNLen);
	private native int DAMO_DUKPT_Request_Pin_Entry (byte[] pin, int pinLen, byte[] account_num, int account_num_len, int flags, byte[] KSN, byte[] enc_pin, byte[] pin_enc_key, byte[] req_mac_key, byte[] res_mac_key, byte[] req_enc_key, byte[] res_enc_key);
	private native int DAMO_DUKPT_Import_Future_Key_Info_Ek (byte[] enc_key, byte[] KSN, byte[][] future_key_info);
	private native int DAMO_DUKPT_Export_Future_Key_Info_Ek (byte[] enc_key, byte[] KSN, byte[][] future_key_info);
	private native int DAMO_DUKPT_Client_PK_Auth_Start (byte[] clientID, byte[] ctc, byte[] dtc, byte[] dtcauth, byte[] randValue, byte[] encRandValue);
	private native int DAMO_DUKPT_Client_PK_Auth_End (byte[] serverID, byte[] rand_server, byte[] ksn, byte[] rand_client, byte[] ipek);
	private native int DAMO_CRYPT_EncryptEx (byte[] encData, int encData_len, byte[] data, int data_len, byte[] key, int key_len, int algORtype, int modeType, byte[] iVec, int pad);
	private native int DAMO_CRYPT_RNG (byte[] pbOutput, int in_rnd_len);

	/**
	 * Parses two hex digits per byte and returns null for null or blank input. An odd trailing
	 * digit is dropped, e.g. "0A1" gives {0x0A}, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexStringToByteArray(String s) {
		if(StringUtils.isBlank(s))
			return null;
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			int v = Integer.parseInt(s.substring(index, index + 2), 16);
			b[i] = (byte) v;
		}
		return b;
	}

	// KSN Hex 문자열 별로 pinEntry 사본을 저장해두는 HashMap 변수
	public HashMap pinEntries;

	// DUKPT KSN (10바이트)
	public final byte[] ksn;

	public byte[] ivec;
	public boolean initialized;
	public byte[] accountNum;
	public String pinData;

	public Integer algorithmType;
	//    key update flag. if true, then ready to get key.
	public boolean futureKeyLoaded;
	public Integer modeType;
	public Integer padType;
	public byte[] ipek;
	public byte[] randValue;
	public Integer flags;

	/**
	 * Encrypts inData with pinEntry's request encryption key and the algorithm, mode, IV and
	 * padding set by initInstance. On a positive native result it appends the output text and the
	 * entry's KSN hex to the builders and returns 0. Otherwise it returns the native result
	 * unchanged and appends nothing.
	 */
	public synchronized int DUKPTClient_CRYPT_EncryptEx(StringBuilder encHexString, StringBuilder KSNHexString, byte[] inData){

		int result = 0;
		// A null argument or empty data throws a RuntimeException before any native call.
		if(encHexString == null || KSNHexString == null || inData == null || inData.length <= 0){
			Log.d("KSEL_DUKPT","invalide parameter!");

			Exception ex = new Exception("invalide parameter");
			throw new RuntimeException(ex);
		}

		// Leaves room for two characters per byte of input plus one extra 16-byte block, plus one
		// spare byte; e.g. 10 input bytes give (16+10)*2+1 = 53.
		int encData_tmp_len = ((16+inData.length) * 2) + 1;
		byte[] encData_tmp = new byte[encData_tmp_len];

		Integer encData_len = new Integer(encData_tmp_len);
		Integer data_len = new Integer(inData.length);
		// pinEntry is created in initInstance, so it must have run before this call.
		Integer key_len = new Integer(pinEntry.getReq_enc_key().length);


		if(Config.bOUTPUT_LOG){
			Log.d("KSEL_DUKPT","----------------------------------------------------------------------");
			Log.d("KSEL_DUKPT","outData_len: "+encData_len);
			Log.d("KSEL_DUKPT","inData: "+new String(inData));
			Log.d("KSEL_DUKPT","inData(Bytes): "+Utils.byteArrayToHexString(inData));
			Log.d("KSEL_DUKPT","inData_len: "+data_len);
			Log.d("KSEL_DUKPT","key_len: "+key_len);
			Log.d("KSEL_DUKPT","algorithmType: "+algorithmType);
			Log.d("KSEL_DUKPT","modeType: "+modeType);
			Log.d("KSEL_DUKPT","ivec: " + Arrays.toString(ivec));
			Log.d("KSEL_DUKPT","pad: " + padType);
			Log.d("KSEL_DUKPT","----------------------------------------------------------------------");
		}

		result = DAMO_CRYPT_EncryptEx(encData_tmp, encData_len, inData, data_len, pinEntry.getReq_enc_key(), key_len, algorithmType, modeType, ivec, padType);
		// A positive result is the output length, and only that prefix of the buffer is kept.
		if(result > 0){

			byte[] encData = new byte[result];
			System.arraycopy(encData_tmp, 0, encData,0, result);

			String encHexString_tmp = new String(encData);
			encHexString.append(encHexString_tmp);

			if(Config.bOUTPUT_LOG)	Log.d("KSEL_DUKPT","encHexString: "+encHexString_tmp);

			String KSNHexString_tmp = Utils.byteArrayToHexString(pinEntry.getKsn());
			KSNHexString.append(KSNHexString_tmp);

			if(Config.bOUTPUT_LOG)	Log.d("KSEL_DUKPT","KSNHexString: "+KSNHexString_tmp);

			// Stores a copy keyed by KSN hex so the map entry shares no buffers with pinEntry; a
			// repeated KSN replaces the earlier copy.
			pinEntries.put(KSNHexString_tmp, new DukptPinEntry(pinEntry));

			result = 0;
		}
		return result;
	}

	public synchronized int DUKPTClient_CRYPT_RNG(byte[] output, int rand_len){
		return DAMO_CRYPT_RNG(output, rand_len);
	}

	/**
	 * Runs three steps in order and returns the first nonzero result: load stored future keys
	 * unless futureKeyLoaded is set, request a PIN entry with pinData, accountNum and flags, then
	 * export and store the register.
	 */
	public synchronized int DUKPTClient_GenerateCipherKey(){

		////////////////////////////////
		//
		// 저장된 Future Key 를 가져오는 구역...
		//
		////////////////////////////////
		int result = 0;
		// The flag is true right after loadInitialKey, so in that case the stored keys in
		// preferences are not read.
		if(!futureKeyLoaded){

			result = loadFutureKeys();
			if(result != 0){
				Log.d("KSEL_DUKPT","futurekey load fail! error : "+result);
				return result;
			}
		}

		////////////////////////////////
		//
		// Request Pin Entry 를 Jni 에서 생성(단말)하는 구역...
		//
		////////////////////////////////
		result = requestPinEntry(pinData.getBytes(), accountNum, flags);
		if(result != 0){
			Log.d("KSEL_DUKPT","Request Pin Entry fail! error : "+result);
			return result;
		}

		////////////////////////////////
		//
		// 갱신된 Future Key 정보를 저장하는 구역...
		//
		////////////////////////////////
		result = saveFutureKeys();
		if(result != 0){
			Log.d("KSEL_DUKPT","futurekey save fail error : "+result);
			return result;
		}


		return result;
	}

	/**
	 * Loads the initial key only when the native call returns 0, and then generates the cipher
	 * keys. Whatever the outcome, randValue and ipek are cleared and futureKeyLoaded is reset, so
	 * a later DUKPTClient_GenerateCipherKey reads the stored future keys.
	 */
	public synchronized int DUKPTClient_PK_Auth_End(String serverID, byte[] rand_server){

		int result = DAMO_DUKPT_Client_PK_Auth_End(serverID.getBytes(), rand_server, this.ksn, this.randValue, this.ipek);
		if(Config.bOUTPUT_LOG) {
			Log.d("KSEL_DUKPT", "DUKPTClient_PK_Auth_End() :: ksnHexString: " + Utils.byteArrayToHexString(this.ksn));
		}

		if(result == 0) {
			result = loadInitialKey();
		}

		// Persists the version byte so the next MakeKSNAndExternalKey increments from it. A byte
		// above 0x7F is stored negative, e.g. 0x80 as -128, and the next increment gives -127,
		// which the byte cast turns back into 0x81.
		if(futureKeyLoaded){
			this.prefs.intSave("KEY_VERSION", this.ksn[0]);
		}

		if(result == 0){

			// Request Pin Entry 및 Future Key Update 호출
			result = DUKPTClient_GenerateCipherKey();
		}

		// randValue 및 IPEK 버퍼를 비운다.
		Utils.clearBuffer(this.randValue);
		Utils.clearBuffer(this.ipek);
		futureKeyLoaded = false;

		return result;
	}

	/**
	 * Replaces randValue and ipek with fresh 16-byte buffers for this session. On native result 0
	 * it appends the encrypted random value as text and the current ksn as hex.
	 */
	public synchronized int DUKPTClient_PK_Auth_Start(String clientID, byte[] ctc, byte[] dtc, byte[] dtcauth, StringBuilder encRandValue, StringBuilder ksnHexString){

		// The whole fixed 512-byte buffer is converted to text when appended.
		byte[] encRandValue_tmp = new byte[512];

		this.randValue = new byte[16];
		this.ipek = new byte[16];

		int result = -1;
		// An exception thrown by the native call is logged and leaves result at -1.
		try{
			result = DAMO_DUKPT_Client_PK_Auth_Start(clientID.getBytes(), ctc, dtc, dtcauth, this.randValue, encRandValue_tmp);
		}catch(Exception e){
			Log.e("KSEL_DUKPT",e.getMessage(),e);
		}

		if(Config.bOUTPUT_LOG) {
			Log.d("KSEL_DUKPT", "DUKPTClient_PK_Auth_Start() :: encRandValue: " + Utils.byteArrayToHexString(encRandValue_tmp));
		}

		if(result == 0){

			encRandValue.append(new String(encRandValue_tmp));
			ksnHexString.append(Utils.byteArrayToHexString(this.ksn));
		}

		return result;
	}


	/**
	 * SDK management KSN (10byte)
	 * Key-Version (1byte)
	 * Device SN (6byte + 3bit, DeviceID 의 SHA-256 해시)
	 * Counter (나머지)
	 * KEK 는 같은 해시의 10번째 바이트부터 16byte 를 사용한다.
	 */
	public void MakeKSNAndExternalKey(){

		// DEVICE_ID is saved by initInstance before this call. If it is missing, getBytes fails
		// inside the try, and the failure comes out as a RuntimeException.
		String deviceID = this.prefs.get("DEVICE_ID");

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(deviceID.getBytes(StandardCharsets.UTF_8));

			// DUKPT KSN (Key Serial Number : 10Byte HEX)
			// frist 1byte : (KEY-VERSION)
			int Ver = prefs.intGet("KEY_VERSION");
			// The version wraps within a byte: a stored 254 gives 255, and a stored 255 gives 0.
			Ver++;
			if(Ver > 0xFF){
				Ver = 0;
			}

			// KSN layout: byte 0 is the version, bytes 1-6 are hash bytes 0-5, byte 7 holds the
			// top three bits of hash byte 6, and bytes 8-9 start the counter at 0x0001.
			System.arraycopy(hash,0,ksn,1,6);
			ksn[0] = (byte)Ver;
			// E.g. a hash byte 0xB7 becomes 0xA0.
			ksn[7] = (byte)(hash[6] & 0xE0);	// 앞에 3bit만 가져온다.
			ksn[8] = (byte)0x00;
			ksn[9] = (byte)0x01;

			String kekString = prefs.get("KEK_KEY");

			// 저장된 kek 가 없는 경우 해시에서 생성하여 저장함.
			if(kekString == null){
				// The KEK takes hash bytes 10-25 and is made only when none is stored, so it stays
				// the same across version bumps while the KSN changes.
				byte[] kek = new byte[16];
				System.arraycopy(hash,10,kek,0,16);

				kekString = Base64.encodeToString(kek,Base64.DEFAULT);

				prefs.save("KEK_KEY",kekString);
				prefs.save("KEK_KEY_HASH",Utils.startHashString(Utils.byteArrayToHexString(kek)));

				 Utils.clearBuffer(kek);
			 }
		} catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Decodes the stored Base64 KEK and passes it, with futureKeyInfo's KSN and register, to the
	 * native import; KEK_KEY must already be stored.
	 */
	public final synchronized int importFutureKeyInfo(){

		String kekString = prefs.get("KEK_KEY");
		byte[] kek = Base64.decode(kekString,Base64.DEFAULT);

		return DAMO_DUKPT_Import_Future_Key_Info_Ek(kek,this.futureKeyInfo.getKey_serial_number(),this.futureKeyInfo.getFuture_key_register());
	}

	/**
	 * 저장된 KSN 및 Future Key 를 읽어 import 한다.
	 * @return 저장된 정보가 없으면 -1, 아니면 import 결과
	 */
	public final synchronized int loadFutureKeys() {
		// 21 rows of 45 bytes, the same shape as DukptFutureKeyInfo's register; each stored F
		// index replaces its row with the decoded array.
		byte[][] futureKeys = new byte[21][45];

		Set<String> futureKeyEntry = prefs.getList("FKINFO");
		if (futureKeyEntry.size() == 0) {
			return -1;
		}

		// Entries are "KSN,<b64>" or "Fnn, <b64>" as written by saveFutureKeys; an index outside
		// 0-20 throws.
		futureKeyEntry.forEach((entry) -> parseFutureKeyEntry(futureKeys,entry));

		if (Config.bOUTPUT_LOG) {
			Log.d("KSEL_DUKPT", "DUKPTClient_LoadExportedKey() :: KSN: " + Utils.byteArrayToHexString(this.futureKeyInfo.getKey_serial_number()));
		}

		this.futureKeyInfo.setFuture_key_register(futureKeys);

		return importFutureKeyInfo();
	}

	/**
	 * Sets futureKeyLoaded whatever the native result. ksn is final and never null, so its length
	 * of 10 is always passed.
	 */
	public final synchronized int loadInitialKey() {
		int result;

		result = DAMO_DUPKT_Load_Initial_Key(this.ipek, this.ipek.length, this.ksn, (this.ksn == null ? 0 : this.ksn.length));
		this.futureKeyLoaded = true;
		return result;
	}

	/**
	 * Exports the register, then writes the KSN and every register row to FKINFO as Base64
	 * strings. The save runs even when the export returns nonzero, and that result is returned.
	 */
	public final synchronized int saveFutureKeys() {
		int result;

		result = exportFutureKeyInfo();
		if (result != 0) {
			Log.d("KSEL_DUKPT", "DUKPTClient_Export_Future_Key_Info_Ek success :" + result);
		}
		Set<String> keyInfo = new HashSet<>();
		String KSN = "KSN," + Base64.encodeToString(this.futureKeyInfo.getKey_serial_number(), Base64.DEFAULT);
		keyInfo.add(KSN);

		byte[][] futureKeys = this.futureKeyInfo.getFuture_key_register();
		for (int i = 0; i < futureKeys.length; i++) {
			// Row 3, for example, gives "F03, <b64>"; parseFutureKeyEntry reads the index after
			// the F and decodes the text after the comma.
			String key = String.format("F%02d, %s", i, Base64.encodeToString(futureKeys[i], Base64.DEFAULT));

			keyInfo.add(key);

			// Clears the live register row after encoding it, so the in-memory future keys are
			// wiped once they are saved.
			Utils.clearBuffer(futureKeys[i]);
		}

		prefs.saveList("FKINFO", keyInfo);

		return result;
	}

	/**
	 * Mirror of importFutureKeyInfo: same KEK decoding, sending the same KSN and register arrays
	 * to the native export.
	 */
	public final synchronized int exportFutureKeyInfo() {

		String kekString = this.prefs.get("KEK_KEY");
		byte[] kek = Base64.decode(kekString,Base64.DEFAULT);

		return DAMO_DUKPT_Export_Future_Key_Info_Ek(kek, this.futureKeyInfo.getKey_serial_number(), this.futureKeyInfo.getFuture_key_register());
	}

	/**
	 * Passes pinEntry's seven buffers to the native call; later methods read the KSN and keys from
	 * them. A null flags argument throws.
	 */
	public final synchronized int requestPinEntry(byte[] pin, byte[] account_num, Integer flags){

		Integer pin_len = new Integer(pin.length);
		Integer account_num_len = new Integer(account_num.length);
		Integer flag_tmp = flags.intValue();

		int result = DAMO_DUKPT_Request_Pin_Entry(pin, pin_len, account_num, account_num_len, flag_tmp, this.pinEntry.ksn, this.pinEntry.enc_pin_block, this.pinEntry.pin_enc_key, this.pinEntry.req_mac_key,
				this.pinEntry.res_mac_key, this.pinEntry.req_enc_key, this.pinEntry.res_enc_key);

		if(Config.bOUTPUT_LOG){
			Log.d("KSEL_DUKPT","----------------------------------------------------------------------");
			Log.d("KSEL_DUKPT","pinLength: "+ pin.length);
			Log.d("KSEL_DUKPT","account_num: "+ Arrays.toString(account_num));
			Log.d("KSEL_DUKPT","account_num_len: "+account_num.length);
			Log.d("KSEL_DUKPT","flags: "+flags);
			Log.d("KSEL_DUKPT","this.dukptPinEntry.ksn: "+Utils.byteArrayToHexString(this.pinEntry.ksn));
			Log.d("KSEL_DUKPT","this.dukptPinEntry.enc_pin_block: "+Utils.byteArrayToHexString(this.pinEntry.enc_pin_block));
			Log.d("KSEL_DUKPT","----------------------------------------------------------------------");
		}

		return result;
	}

	/**
	 * Splits on the first comma field: "KSN" sets the serial number, and any other tag such as
	 * "F07" gives row 7. An entry without a comma throws.
	 */
	private void parseFutureKeyEntry(byte[][] futureKeys,String entry) {
		String[] keyInfo = entry.split(",");

		byte[] encodedKey = Base64.decode(keyInfo[1],Base64.DEFAULT);
		if (keyInfo[0].equals("KSN")) {
			this.futureKeyInfo.setKey_serial_number(encodedKey);
		} else {
			futureKeys[Integer.parseInt(keyInfo[0].substring(1))] = encodedKey;
		}

	}

	/**
	 * Returns the device KSN built by MakeKSNAndExternalKey, not pinEntry's KSN.
	 */
	public String getKsnHexString(){
		return Utils.byteArrayToHexString(this.ksn);
	}

	public byte[] getPinEnckey(){
		return this.pinEntry.getPin_enc_key();
	}

	/**
	 * Clears the five keys of the current entry, keeping its KSN and PIN block, and switches
	 * pinEntry to a fresh copy. The copy goes into pinEntries only when that KSN hex is already
	 * mapped, because replace adds nothing otherwise.
	 */
	public void initDukptKeyEntry(){
		Utils.clearBuffer(this.pinEntry.pin_enc_key);
		Utils.clearBuffer(this.pinEntry.req_mac_key);
		Utils.clearBuffer(this.pinEntry.res_mac_key);
		Utils.clearBuffer(this.pinEntry.req_enc_key);
		Utils.clearBuffer(this.pinEntry.res_enc_key);

		this.pinEntry = new DukptPinEntry(this.pinEntry);
		this.pinEntries.replace(Utils.byteArrayToHexString(this.pinEntry.getKsn()),this.pinEntry);
	}

	/**
	 * Runs once: after the first success every call returns early and ignores its arguments. A
	 * null context throws.
	 */
	public void initInstance(Context context, byte[] iVec, Integer alorithmType,
							 Integer modeType, Integer padType, Integer flags){

		if(this.initialized){
			Log.d("KSEL_DUKPT","already initialized");
			return;
		}

		if(context == null){
			Exception e = new Exception("Invalid Parameter");
			throw new RuntimeException(e);
		}

		this.context = context;

		String deviceID = prefs.get("DEVICE_ID");

		if(StringUtils.isBlank(deviceID)){
			deviceID = Utils.setDeviceID();
			prefs.save("DEVICE_ID",deviceID);
		}

		MakeKSNAndExternalKey();

		this.pinEntry = new DukptPinEntry();
		this.futureKeyInfo = new DukptFutureKeyInfo();

		this.randValue = new byte[16];
		this.ipek = new byte[16];

		this.accountNum = new byte[ 14 ];
		System.arraycopy( this.accountNum, 0, this.accountNum, 0, 14 );

		// The IV is kept at most 16 bytes, e.g. 20 bytes give 16 and 8 bytes stay 8; a null IV
		// leaves ivec null.
		if(iVec != null){
			int len = 16;
			if( len >= iVec.length) len = iVec.length;
			this.ivec = new byte[len];
			System.arraycopy(iVec,0,this.ivec,0, len);
		}else this.ivec = null;

		// Fixed values replace the 14-byte buffer allocated above; DUKPTClient_GenerateCipherKey
		// sends both to the native PIN request.
		this.pinData = "3297";
		this.accountNum = "3411931196038".getBytes();

		this.algorithmType = alorithmType;    // AES_ALG_TYPE
		this.modeType = modeType;
		this.padType = padType;

		this.flags = flags;
		this.initialized = true;
		this.futureKeyLoaded = false;
		// Created last, so DUKPTClient_CRYPT_EncryptEx needs initInstance to have finished.
		this.pinEntries = new HashMap();
	}

	/**
	 * Increments the version byte in memory only, wrapping 0xFF to 0x00; nothing is saved here.
	 */
	public void setUpdateVer_KSN(){
		this.ksn[0]++;
	}

}
