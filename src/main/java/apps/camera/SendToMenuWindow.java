/*
 * A popup menu of the "send-via" providers from the Registrar, one focusable SendItem row per
 * provider, that returns the chosen provider to a caller-supplied listener. setEvent stores the
 * target and event fields. setRecordList totals the photos' raw sizes and builds the title.
 * buildMenuList measures mTitle for its width, so it uses whatever setRecordList last set.
 * Choosing a row calls invoke, which sends the stored type, what and data with the provider record
 * and hides the popup.
 */
package apps.camera;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.app.Registrar;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.ui.Window;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Iterator;
import java.util.Vector;

/**
	Popup menu listing the "send-via" providers for a set of photos.
	The title shows the photo count and total size.
*/
final class SendToMenuWindow extends Window implements CameraProCommands, CameraProResources
{
	/**
	 * The limit is 2,097,152 bytes. Above it the title is drawn in red, but the menu is still
	 * built and can still send.
	 */
	private static final long MAX_ATTACHMENT_BYTE_SIZE = 1024 * 1024 * 2;

	private static final Font 	kLabelFont = Font.findFont("BortBoldOutline9");
	
	private Listener    		mEventTarget;
	private int         		mEventType;
	private int         		mEventWhat;
	private int         		mEventData;
	private String				mTitle;
	private Vector     			mRecordList = null;
	private long           		mBytes = 0;
	
	public final boolean eventWidgetUp(int widgetID, Event event)
	{
		switch (widgetID) {
			case -20:
			case -3:
				hide();
				return true;
		}
		return super.eventWidgetUp(widgetID, event);
	}
	
	public final void paint(Pen pen)
	{
		Rect rect = getBounds();
		pen.setColor(0x888888);
		pen.fillRoundRect(rect, 3, 3);
		pen.setColor(0xFFFFFF);
		// Draws a white header strip from top+2 to top+18, closed off by a gray bar at top+16 to
		// top+18. The title is centred on baseline 12 inside it.
		pen.fillRoundRect(rect.left + 2, rect.top + 2, rect.right - 2, rect.top + 18, 3, 3);
		pen.setColor(0x888888);
		pen.fillRect(rect.left + 2, rect.top + 16, rect.right - 2, rect.top + 18);
		if (mTitle != null) {
			int width = kLabelFont.getWidth(mTitle);
			int x = (getWidth() - width) / 2;
			int y = 12;
			pen.setFont(kLabelFont);
			pen.setColor(mBytes > MAX_ATTACHMENT_BYTE_SIZE ? 0xFF0000 : 0);
			pen.setTextOutlineColor(0xFFFFFF);
			pen.drawText(x, y, mTitle);
		}
		paintChildren(pen);
	}
	
	final void setEvent(Listener target, int type, int what, int data)
	{
		mEventTarget = target;
		mEventType = type;
		mEventWhat = what;
		mEventData = data;
	}
	
	final void setRecordList(Vector recordList)
    {
    	// A null list leaves the previous list, byte total and title unchanged.
    	if (recordList == null) return;
		mRecordList = recordList;
		mBytes = 0;
		Iterator iter = mRecordList.iterator();
		PhotoRecord record;
		while (iter.hasNext()) {
			record = (PhotoRecord)iter.next();
			mBytes += record.getRawBitmapDataSize();
		}

		String pattern = Camera.getInstance().getString(kStr_SendToMenuWindowTitle);
		// The pattern receives the photo count and the byte total formatted by makeSizeString.
		mTitle = StringFormat.withFormat(pattern, String.valueOf(mRecordList.size()), String.valueOf(StringUtils.makeSizeString(mBytes)));
    }

	/** 
		Rebuilds the list of sending options
	*/
	final void buildMenuList()
	{
		removeAllChildren();
		
		int i;
		int len;
		String label;
		
		String sendToNamePattern = Camera.getInstance().getString(kStr_Via);
		
		// Add service providers
		IPCRegistryRecord[] infoItems = Registrar.getProviderList("send-via");
		len = infoItems.length;
		int maxLabelWidth = kLabelFont.getWidth(mTitle);
		int width;
		for (i = 0; i < len; i++) {
		
			// Skips any provider whose bundle is named apps.sms, ignoring case.
			if (infoItems[i].getBundle().getName().equalsIgnoreCase("apps.sms")) {
				continue;
			}
			
			label = infoItems[i].getMenuItemName();
			label = StringFormat.withFormat(sendToNamePattern, label);
			addMenuItem(label, infoItems[i]);
			width = kLabelFont.getWidth(label);
			if (width > maxLabelWidth) {
				maxLabelWidth = width;	
			}
		}
		
		// The first row gets focus, so the Enter key works without moving focus first.
		setFocusedChild(getFirstChild());
		
		// resize our view to fit the elements - add some padding
		if (92 > maxLabelWidth) { maxLabelWidth = 92; }
		setWidth((maxLabelWidth + 8));
		len = childCount();
		for (i = 0; i < len; i++) {
			getChildAt(i).setWidth(getWidth() - 4);
		}
		snapToChildren(2, 18, 2, 2);
	}
	
	/** Adds an item to the list of sending options, below the last one */
	private final void addMenuItem(String label, IPCRegistryRecord provider)
	{
		SendItem item = new SendItem(this, label, provider);
		// Each row is at least 4 pixels wider than its label, or the window width minus 4,
		// whichever is larger.
		int width = Math.max((kLabelFont.getWidth(label) + 4), getWidth() - 4);
		item.setSize(width, 15);
		
		int x;
		int y;
		View child = getLastChild();
		// The first row goes at (2, 16), just under the header. Each later row sits one pixel
		// below the previous one, so rows start at y 16, 32, 48.
		if (child != null) {
			
			x = child.getFrame().left;
			y = child.getFrame().bottom + 1;
		} else {
			x = 2;
			y = 16;
		}
		item.setPosition(x, y);
		item.show();
		addChild(item);
	}
	
	private final void invoke(Object obj)
	{
		// The popup hides even when no target was set.
		if (mEventTarget != null) {
			mEventTarget.sendEvent(mEventType, mEventWhat, mEventData, obj);	
		}
		hide();
	}
	
	private static final class SendItem extends View
	{
		final SendToMenuWindow 	owner;
		private String			mLabel;
		private IPCRegistryRecord	mProvider;
		
		public final boolean eventWidgetUp(int widgetID, Event event)
		{
			switch (widgetID) {
				// Widget -2 and the Enter key both choose this row's provider.
				case -2:
					owner.invoke(mProvider);
					return true;
			}
			
			return super.eventWidgetUp(widgetID, event);
		}
		
		public final boolean eventKeyUp(char c, Event event)
		{
			boolean handled = false;
			switch (c) {
				case '\r':
					handled = true;
					owner.invoke(mProvider);
					break;
			}
			
			if (!handled) {
				handled = super.eventKeyUp(c, event);
			}
			return handled;
		}
		
		public final void paint(Pen pen)
		{
			if (isFocused()) {
				// A focused row gets a translucent blue fill and black text with a white outline.
				// Other rows use white text with a black outline.
				pen.setColorAlpha(0x88000000 | 0x0000FF);
				pen.fillRoundRect(getBounds(), 3, 3);
			}
			
			pen.setFont(kLabelFont);
			pen.setColor(isFocused() ? 0 : 0xFFFFFF);
			pen.setTextOutlineColor(isFocused() ? 0xFFFFFF : 0);
			pen.drawText(2, 11, mLabel);
		}
		
		SendItem(SendToMenuWindow owner, String label, IPCRegistryRecord provider)
		{
			this.owner = owner;
			setAcceptFocus(true);
			mLabel = label;
			mProvider = provider;
		}
	}
}
