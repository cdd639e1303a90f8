// Stands in for kellinwood.security.zipsigner.optional.DistinguishedNameValues (zipsigner library): the
// subject name of a certificate CertCreator makes.
package kellinwood.security.zipsigner.optional;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class DistinguishedNameValues
{
	private String commonName, organizationalUnit, organization, country;

	public void setCommonName(String value)
	{
		commonName = value;
	}

	public void setOrganizationalUnit(String value)
	{
		organizationalUnit = value;
	}

	public void setOrganization(String value)
	{
		organization = value;
	}

	public void setCountry(String value)
	{
		country = value;
	}

	// Values never set (or empty) are left out of the name.
	X500Name getX500Name()
	{
		X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
		if (commonName != null && commonName.length() > 0) builder.addRDN(BCStyle.CN, commonName);
		if (organizationalUnit != null && organizationalUnit.length() > 0) builder.addRDN(BCStyle.OU, organizationalUnit);
		if (organization != null && organization.length() > 0) builder.addRDN(BCStyle.O, organization);
		if (country != null && country.length() > 0) builder.addRDN(BCStyle.C, country);
		return builder.build();
	}
}
