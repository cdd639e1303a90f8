/*
 * Locks both side drawers of the script's drawer layout in the closed state, so swipes cannot open
 * them, and gives each drawer an edge shadow.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;

public final class DrawerSetupTask implements java.lang.Runnable {
   private IOIOScript script;

   public DrawerSetupTask(IOIOScript script) {
      this.script = script;
   }

   @Override
   public final void run() {
      this.script.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, this.script.leftDrawer);
      this.script.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, this.script.rightDrawer);
      // The shadows are set per Gravity side, so the left drawer gets shadow_left and the right
      // drawer gets shadow_right.
      this.script.drawerLayout.setDrawerShadow(this.script.getResources().getDrawable(R.drawable.shadow_left), Gravity.LEFT);
      this.script.drawerLayout.setDrawerShadow(this.script.getResources().getDrawable(R.drawable.shadow_right), Gravity.RIGHT);
   }
}
