/*
 * Presents one SIM fixed-dialing record through the Dialable interface as a contact with exactly
 * one number. Both name getters return the record's alpha tag, since the record has no split name.
 * The number, label and icon come from the Favorite matched on the record's dialing number when
 * one exists; otherwise the raw dialing number is used with an empty label.
 */
package apps.telephone;

import danger.contacts.Dialable;
import danger.contacts.Favorite;
import danger.system.phone.GSMADNRecord;
import danger.ui.Bitmap;

//===========================================================================
/**
Wraps a GSMADNRecord as a Dialable so FDN entries work with the
phonebook API.
*/
//===========================================================================

final class FDN_PBIWrapper implements Dialable
{
	private final GSMADNRecord mRec;
	
	public final int							getPhoneCount()
		{ return 1; }
		
	public final String							getDisplayNameFirst()
		{ return mRec.mAlphaTag; }
	
	public final String							getDisplayNameLast()
		{ return mRec.mAlphaTag; }
	
	/**
	 * The index is ignored because getPhoneCount reports a single number, so only index 0 is
	 * expected.
	 */
	public final String[]						getPhoneNumberAndLabel(int i)
		{
			if(isFavorite())
			{
				final Favorite favorite = getFavorite();
				
				// A favorite's formatted number and label replace the raw SIM number; the favorite
				// is looked up again on each call.
				return new String[] {
					favorite.getPhoneNumber().getFormattedNumber(), favorite.getLabel() };
			}
			return new String[] { mRec.mDialingNumber, "" };
		}
	
	public final boolean						isFavorite()
		{ return getFavorite() != null; }

	public final Favorite						getFavorite()
		{ return FavoriteUtils.getFavorite(mRec.mDialingNumber); }
	
	public final Bitmap							getIcon(int size)
		{ return FavoriteUtils.getIcon(getFavorite(), size); }


	FDN_PBIWrapper(GSMADNRecord record)
		{ mRec = record; }
}
