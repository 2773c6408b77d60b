/*
 * Fixed DSA domain parameters p, q and g, parsed from hex each time an instance is made. Every
 * DsaKey creates its own instance, so all keys get the same values.
 */
package com.bratano.license;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;

public class DsaParameters
	implements DSAParams
{
	BigInteger primeP =
		new BigInteger(
			"fca682ce8e12caba26efccf7110e526db078b05edecbcd1eb4a208f3ae1617ae01f35b91a47e6df63413c5e12ed0899bcd132acd50d99151bdc43ee737592e17",
			16);
	BigInteger orderQ = new BigInteger("962eddcc369cba8ebb260ee6b6a126d9346e38c5", 16);
	BigInteger generatorG =
		new BigInteger(
			"678471b27a9cf44ee91a49c5147db1a9aaf244f05a434d6486931d2d14271b9e35030b71fd73da179069b32e2935630e1c2062354d0da20a6c416e50be794ca4",
			16);
	public BigInteger getQ()
	{
		return orderQ;
	}
	public BigInteger getP()
	{
		return primeP;
	}
	public BigInteger getG()
	{
		return generatorG;
	}
} //DsaParameters
