package unnamed;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;

public final class DrawerSetupTask implements java.lang.Runnable {
   private IOIOScript script;

   public DrawerSetupTask(IOIOScript script) {
      this.script = script;
   }

   @Override
   public final void run() {
      this.script.drawerLayout.setDrawerLockMode(1, this.script.leftDrawer);
      this.script.drawerLayout.setDrawerLockMode(1, this.script.rightDrawer);
      this.script.drawerLayout.setDrawerShadow(this.script.getResources().getDrawable(R.drawable.shadow_left), 3);
      this.script.drawerLayout.setDrawerShadow(this.script.getResources().getDrawable(R.drawable.shadow_right), 5);
   }
}
