/*
 * Groups the buffers one PIN-entry request fills: a 10-byte KSN, an 8-byte encrypted PIN block and
 * five 16-byte keys. DamoDUKPT hands these arrays to its native call, encrypts with the request
 * encryption key, and keeps copies keyed by KSN.
 */
package com.elbevo.damodukpt;

public class DukptPinEntry
{

	/**
	 * These sizes set every buffer here and the exact byte counts the copy constructor copies.
	 */
	public static final int KSN_SIZE = 10;
	public static final int PIN_BLOCK_SIZE = 8;
	public static final int KEY_SIZE = 16;
	
	public byte[] ksn;
	public byte[] enc_pin_block;
	public byte[] pin_enc_key;
	public byte[] req_mac_key;
	public byte[] res_mac_key;
	public byte[] req_enc_key;
	public byte[] res_enc_key;

	public DukptPinEntry() {
		this.ksn = new byte[KSN_SIZE];
		this.enc_pin_block = new byte[PIN_BLOCK_SIZE];
		this.pin_enc_key = new byte[KEY_SIZE];
		this.req_mac_key = new byte[KEY_SIZE];
		this.res_mac_key = new byte[KEY_SIZE];
		this.req_enc_key = new byte[KEY_SIZE];
		this.res_enc_key = new byte[KEY_SIZE];
	}
	
	public byte[] getEnc_pin_block() { return enc_pin_block; }
	
	public byte[] getKsn() { return ksn; }
	
	public byte[] getPin_enc_key() { return pin_enc_key; }
	
	public byte[] getReq_enc_key() { return req_enc_key; }
	
	public byte[] getReq_mac_key() { return req_mac_key; }
	
	public byte[] getRes_enc_key() { return res_enc_key; }
	
	public byte[] getRes_mac_key() { return res_mac_key; }
	
	/**
	 * The setters store the given array as is, with no size check; a shorter array later makes the
	 * copy constructor fail.
	 */
	public void setEnc_pin_block(byte[] enc_pin_block) { this.enc_pin_block = enc_pin_block; }
	
	public void setKsn(byte[] ksn) { this.ksn = ksn; }
	
	public void setPin_enc_key(byte[] pin_enc_key) { this.pin_enc_key = pin_enc_key; }
	
	public void setReq_enc_key(byte[] req_enc_key) { this.req_enc_key = req_enc_key; }
	
	public void setReq_mac_key(byte[] req_mac_key) { this.req_mac_key = req_mac_key; }
	
	public void setRes_enc_key(byte[] res_enc_key) { this.res_enc_key = res_enc_key; }
	
	public void setRes_mac_key(byte[] res_mac_key) { this.res_mac_key = res_mac_key; }

	/**
	 * Deep copy: each buffer is new and filled from obj, so clearing obj's keys leaves this copy
	 * untouched. A source array shorter than its size throws IndexOutOfBoundsException, and longer
	 * ones are truncated.
	 */
	public DukptPinEntry(DukptPinEntry obj){
        this.ksn = new byte[KSN_SIZE];
        this.enc_pin_block = new byte[PIN_BLOCK_SIZE];
		this.pin_enc_key = new byte[KEY_SIZE];
		this.req_mac_key = new byte[KEY_SIZE];
		this.res_mac_key = new byte[KEY_SIZE];
		this.req_enc_key = new byte[KEY_SIZE];
		this.res_enc_key = new byte[KEY_SIZE];

		System.arraycopy(obj.ksn, 0, this.ksn, 0, KSN_SIZE );
        System.arraycopy( obj.enc_pin_block, 0, this.enc_pin_block, 0, PIN_BLOCK_SIZE );
		System.arraycopy( obj.pin_enc_key, 0, this.pin_enc_key, 0, KEY_SIZE );
		System.arraycopy( obj.req_mac_key, 0, this.req_mac_key, 0, KEY_SIZE);
		System.arraycopy( obj.res_mac_key, 0, this.res_mac_key, 0, KEY_SIZE);
		System.arraycopy( obj.req_enc_key, 0, this.req_enc_key, 0, KEY_SIZE);
		System.arraycopy( obj.res_enc_key, 0, this.res_enc_key, 0, KEY_SIZE);
	}
}
