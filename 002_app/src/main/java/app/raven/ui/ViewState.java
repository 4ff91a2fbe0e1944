/*
 * Serializable snapshot of a view's visibility, selection, color scheme, brightness, contrast,
 * serial number, name and id. applyTo copies the saved scheme, fills the copy from the view's
 * current scheme and applies it. It then sets brightness and contrast only where the view supports
 * them, since the base view's setters throw.
 */
package app.raven.ui;

import clo.brp.ui.ColorScheme;

public class ViewState
	implements java.io.Serializable
{
	static final long serialVersionUID = -1444481450204278626L;
	protected boolean mVisible;
	protected boolean mSelected;
	protected ColorScheme mColorScheme;
	protected double mBrightness;
	protected double mContrast;
	protected long mSerialNumber;
	protected String mName;
	protected int mId;

	public void applyTo(BaseView view)
	{
		if (view == null)
			return;

		ColorScheme scheme = (ColorScheme)mColorScheme.clone();

		scheme.fillFrom(view.getColorScheme());
		view.setColorScheme(scheme);
		if (view.supportsBrightness())
			view.setBrightness(mBrightness);
		if (view.supportsContrast())
			view.setContrast(mContrast);
	}

}
