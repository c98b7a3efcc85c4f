/*
 * Carries sixteen byte-wide parameter values and an integer id as a serializable bean. Each byte
 * has its own getter and setter with no range check, so any value from -128 to 127 is stored as
 * given.
 */
package com.zenvarex.carbox.vo;

import java.io.Serializable;

public class AudioParams implements Serializable{

	/**
	 * A fixed serialVersionUID lets stored instances be read back while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The sixteen values are separate fields, not an array, so code that walks them by position
	 * must call each numbered accessor in turn; unset ones read as 0.
	 */
	private byte value0;
	private byte value1;
	private byte value2;
	private byte value3;
	private byte value4;
	private byte value5;
	private byte value6;
	private byte value7;
	private byte value8;
	private byte value9;
	private byte value10;
	private byte value11;
	private byte value12;
	private byte value13;
	private byte value14;
	private byte value15;
	
	/**
	 * Defaults to 0 until setParamsId is called, so a 0 here cannot be told apart from an id that
	 * was never set.
	 */
	private int paramsId;
	
	/**
	 * Getters return the signed byte as stored; a caller that wants 0 to 255 must mask with 0xFF,
	 * since a stored 200 reads back as -56.
	 */
	public byte getValue0() {
		return value0;
	}
	public void setValue0(byte value0) {
		this.value0 = value0;
	}
	public byte getValue1() {
		return value1;
	}
	public void setValue1(byte value1) {
		this.value1 = value1;
	}
	public byte getValue2() {
		return value2;
	}
	public void setValue2(byte value2) {
		this.value2 = value2;
	}
	public byte getValue3() {
		return value3;
	}
	public void setValue3(byte value3) {
		this.value3 = value3;
	}
	public byte getValue4() {
		return value4;
	}
	public void setValue4(byte value4) {
		this.value4 = value4;
	}
	public byte getValue5() {
		return value5;
	}
	public void setValue5(byte value5) {
		this.value5 = value5;
	}
	public byte getValue6() {
		return value6;
	}
	public void setValue6(byte value6) {
		this.value6 = value6;
	}
	public byte getValue7() {
		return value7;
	}
	public void setValue7(byte value7) {
		this.value7 = value7;
	}
	public byte getValue8() {
		return value8;
	}
	public void setValue8(byte value8) {
		this.value8 = value8;
	}
	public byte getValue9() {
		return value9;
	}
	public void setValue9(byte value9) {
		this.value9 = value9;
	}
	public byte getValue10() {
		return value10;
	}
	public void setValue10(byte value10) {
		this.value10 = value10;
	}
	
	public byte getValue11() {
		return value11;
	}
	public void setValue11(byte value11) {
		this.value11 = value11;
	}
	public byte getValue12() {
		return value12;
	}
	public void setValue12(byte value12) {
		this.value12 = value12;
	}
	public byte getValue13() {
		return value13;
	}
	public void setValue13(byte value13) {
		this.value13 = value13;
	}
	public byte getValue14() {
		return value14;
	}
	public void setValue14(byte value14) {
		this.value14 = value14;
	}
	public byte getValue15() {
		return value15;
	}
	public void setValue15(byte value15) {
		this.value15 = value15;
	}
	
	public int getParamsId() {
		return paramsId;
	}
	public void setParamsId(int paramsId) {
		this.paramsId = paramsId;
	}
}
