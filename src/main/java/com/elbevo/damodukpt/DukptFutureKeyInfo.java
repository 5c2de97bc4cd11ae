/*
 * Holds a key serial number and a future-key register of byte rows, which DamoDUKPT passes to the
 * native import and export calls and persists row by row.
 */
package com.elbevo.damodukpt;

public class DukptFutureKeyInfo
{
	public byte[] keySerialNumber;
	public byte[][] futureKeyRegister;
	
	/**
	 * The default sizes are 17 bytes and 21 rows of 45 bytes. The setters and the second
	 * constructor keep the given arrays themselves, so callers share them.
	 */
	public DukptFutureKeyInfo() {
		this.keySerialNumber = new byte[17];
		this.futureKeyRegister = new byte[21][45];
	}
	
	public byte[][] getFuture_key_register()
	{
		return futureKeyRegister;
	}
	
	public byte[] getKey_serial_number()
	{
		return keySerialNumber;
	}
	
	public void setFuture_key_register(byte[][] future_key_register)
	{
		this.futureKeyRegister = future_key_register;
	}
	
	public void setKey_serial_number(byte[] key_serial_number)
	{
		this.keySerialNumber = key_serial_number;
	}

	public DukptFutureKeyInfo(byte[] keySerialNumber, byte[][] futureKeyRegister){
		this.keySerialNumber = keySerialNumber;
		this.futureKeyRegister = futureKeyRegister;
	}
}
