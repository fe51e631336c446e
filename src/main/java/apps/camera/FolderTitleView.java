/*
 * Transparent, focusable title label that toggles its parent FolderView between expanded and
 * collapsed when widget -2 is released. Other widgets, and parents that are not a FolderView, fall
 * through to StaticText handling.
 */
package apps.camera;

import danger.app.Event;
import danger.ui.StaticText;

///////////////////////////////////////////////////////////////////////////////
///////////////////  Private class: FolderTitleView  //////////////////////////
///////////////////////////////////////////////////////////////////////////////
final class FolderTitleView extends StaticText {

   public final boolean eventWidgetUp(int whichWidget, Event ev) {
      boolean handled = false;


      if ((whichWidget == -2) &&
          (getParent() instanceof FolderView)){

         handled = true;
         FolderView fv = (FolderView)getParent();
         // Toggle the expanded state of the parent folder
         fv.setExpanded(!fv.isExpanded());
      }

      if (handled == false){
         handled = super.eventWidgetUp(whichWidget, ev);
      }

      // Returns true when the toggle ran; otherwise it returns whatever the superclass reported.
      return handled;
   }

   public FolderTitleView(){
      setTransparent(true);
      setAcceptFocus(true);
   }
}
