/*
 * A DSA public key whose Y value is read from hex text and whose domain parameters come from a
 * DsaParameters instance. The no-argument constructor uses a built-in value, and the other
 * constructor takes the caller's hex string.
 */
package com.bratano.license;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

public class DsaKey
	implements DSAPublicKey
{
	BigInteger publicValue;
	DsaParameters params = new DsaParameters();
	public String getFormat()
	{
		return "X.509";
	}
	public byte[] getEncoded()
	{
		return null;
	}

	public DsaKey()
	{
		//default-key
		publicValue =
			new BigInteger(
				"3e617120c5f588cda1ddef17ca653a4326cae7d6bd9e36dea32cddc6ac05138886602e68c281569676a9241c6d20231b68f51ef8404a8c936f448efc31186780",
				16);
	}
	/**
	 * Throws NumberFormatException for text that is not hex, and throws for a null argument.
	 */
	public DsaKey(String pubKey)
	{
		publicValue = new BigInteger(pubKey, 16);
	}

	public BigInteger getY()
	{
		return publicValue;
	}
	public String getAlgorithm()
	{
		return "DSA";
	}
	public DSAParams getParams()
	{
		return params;
	}
} //DsaKey
