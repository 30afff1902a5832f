// Stand-in for the maker's in-app billing library (com.elvodex.billing): billing is a service
// that is not rebuilt. No upgrade is ever verified, so the purchase check stays in force.
package com.elvodex.billing;

import android.content.Context;

public class InAppUtils {
	public static boolean verifiedAppUpgrade(Context context) {
		return false;
	}
}
