package apps.camera;

import danger.app.Event;
import danger.ui.StaticText;

///////////////////////////////////////////////////////////////////////////////
///////////////////  Private class: FolderTitleView  //////////////////////////
///////////////////////////////////////////////////////////////////////////////
final class FolderTitleView extends StaticText {

   public final boolean eventWidgetUp(int xw, Event ev) {
      boolean didAvoid = false;


      // Only this widget code on a title inside a FolderView toggles expansion and consumes the
      // event.
      if ((xw == -2) &&
          (getParent() instanceof FolderView)){

         didAvoid = true;
         FolderView fv = (FolderView)getParent();
         // Toggle the expanded state of the parent folder
         fv.setExpanded(!fv.isExpanded());
      }

      // Everything else falls through to the default StaticText handling.
      if (didAvoid == false){
         didAvoid = super.eventWidgetUp(xw, ev);
      }

      return didAvoid;
   }

   public FolderTitleView(){
      setTransparent(true);
      setAcceptFocus(true);
   }
}
