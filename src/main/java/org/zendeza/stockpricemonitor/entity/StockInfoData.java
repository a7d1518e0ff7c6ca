/*
 * Mutable holder of 17 String fields named by one or two letters. The values are kept as given,
 * with no parsing or number conversion.
 */
package org.zendeza.stockpricemonitor.entity;

/**
 * One quote from the quote server; every field is a string as sent (see StockInfQueryResponse).
 */
public class StockInfoData {
	/**
	 * Callers must convert these strings themselves and handle null for any field never set.
	 */
	private String c;
	private String ch;
	private String d;
	private String ex;
	private String t;
	private String v;
	private String z;
	private String o;
	private String h;
	private String l;
	private String y;
	private String f;
	private String g;
	private String n;
	private String nf;
	/**
	 * a and b have getters but no setters here, so nothing in this class assigns them.
	 */
	private String a;
	private String b;

	public String getC() {
		return c;
	}
	public void setC(String c) {
		this.c = c;
	}

	public String getCh() {
		return ch;
	}
	public void setCh(String ch) {
		this.ch = ch;
	}

	/**
	 * d has a setter but no getter, so it can be written but not read back through this class.
	 */
	public void setD(String d) {
		this.d = d;
	}

	public String getEx() {
		return ex;
	}
	public void setEx(String ex) {
		this.ex = ex;
	}

	public String getT() {
		return t;
	}
	public void setT(String t) {
		this.t = t;
	}

	public String getV() {
		return v;
	}
	public void setV(String v) {
		this.v = v;
	}

	public String getZ() {
		return z;
	}
	public void setZ(String z) {
		this.z = z;
	}

	public String getO() {
		return o;
	}
	public void setO(String o) {
		this.o = o;
	}

	public String getH() {
		return h;
	}
	public void setH(String h) {
		this.h = h;
	}

	public String getL() {
		return l;
	}
	public void setL(String l) {
		this.l = l;
	}

	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}

	public String getF() {
		return f;
	}
	public void setF(String f) {
		this.f = f;
	}

	public String getG() {
		return g;
	}
	public void setG(String g) {
		this.g = g;
	}

	/**
	 * n is write-only here as well, while nf has both a getter and a setter.
	 */
	public void setN(String n) {
		this.n = n;
	}

	public String getNf() {
		return nf;
	}
	public void setNf(String nf) {
		this.nf = nf;
	}

	public String getA() {
		return a;
	}

	public String getB() {
		return b;
	}
}
