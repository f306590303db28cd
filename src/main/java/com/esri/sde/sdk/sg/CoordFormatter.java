/*
 * Turns a double coordinate component into text using one US-locale number format set up in the
 * constructor.
 */
package com.esri.sde.sdk.sg;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

// ----------------------------------------------------------------------------
// CoordFormatter
// ----------------------------------------------------------------------------

class CoordFormatter
{
	NumberFormat r_fmt = null ;

	CoordFormatter ()
	{
		if ( r_fmt == null )
			r_fmt = NumberFormat.getInstance( Locale.US ) ;
		// With these settings 2.0 prints as "2.", 1234567.5 has no grouping commas, and
		// 0.123456789 rounds to 0.12345679.
		if ( r_fmt instanceof DecimalFormat )
		{
			((DecimalFormat)r_fmt).setDecimalSeparatorAlwaysShown(true) ;
			((DecimalFormat)r_fmt).setMaximumFractionDigits(8) ;
			((DecimalFormat)r_fmt).setGroupingUsed(false) ;
		}
	}


	String format(double pointComponent)
	{
		return r_fmt.format(pointComponent);
	}
}
; // ----- end of class CoordFormatter -----
