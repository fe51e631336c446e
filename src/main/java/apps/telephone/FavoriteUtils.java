package apps.telephone;

import danger.contacts.Favorite;
import danger.contacts.FavoritesManager;
import danger.ui.Bitmap;
import danger.util.StringUtils;

public class FavoriteUtils
{
	// This class is not meant to be instantiated.
	private FavoriteUtils() {}

	/**
	 * @return <code>true</code> if there is a Favorite for the given
	 *   phone number and <code>false</code> otherwise.
	 */
	public static boolean						isFavorite(String phoneNumber)
		{ return getFavorite(phoneNumber) != null; }

	/**
	 * @return the favorite's icon, or <code>null</code> if there is no favorite
 	 */
	public static Bitmap						getIcon(Favorite favorite, int size)
		{ return (favorite != null) ? favorite.getIcon(size, true) : null; }

	/**
	 * @return the Favorite associated with the given phone number or <code>null</code>
	 *   if no Favorite is associated with the given number.
 	 */
	public static Favorite						getFavorite(String phoneNumber)
	{
		// A null or empty number returns null without touching FavoritesManager.
		if(StringUtils.isEmpty(phoneNumber))
			return null;

		final FavoritesManager fm = FavoritesManager.getInstance();
		// If the manager is unavailable, callers see no favorite rather than an exception.
		if(fm == null)
			return null;

		return fm.getFavoriteForPhone(phoneNumber);
	}
}
