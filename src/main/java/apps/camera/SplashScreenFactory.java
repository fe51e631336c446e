package apps.camera;

import danger.ui.Factory;
import danger.ui.View;

//=========================================================================
// SplashScreenFactory
//=========================================================================

class SplashScreenFactory extends Factory
{
    /**
     * Creates a FreespaceBar in place of plain danger.ui.View entries.
     * 
     * @param className we use this to see if it ends with "danger.ui.View"
     */
    public View createView(String className)
    {
        View view;
        // Any class name ending in "danger.ui.View" becomes a FreespaceBar. All other names go to
        // the default factory.
        if (className.endsWith("danger.ui.View"))
        {
            view = new FreespaceBar();
        }
        else
        {
            view = super.createView(className);
        }
        return view;
    }
}
