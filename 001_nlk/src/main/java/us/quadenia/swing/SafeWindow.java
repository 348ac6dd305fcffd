package us.quadenia.swing;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class SafeWindow extends Window
{
   private static final long serialVersionUID = -6090999443727016093L;

   public SafeWindow(Frame owner)
   {
      super(owner);
   }

   public SafeWindow(Window owner)
   {
      super(owner);
   }

   public SafeWindow(Window owner, GraphicsConfiguration gc)
   {
      super(owner, gc);
   }

   /**
    * Blocks the caller until the visibility change has run on the event dispatch thread. On that
    * thread it runs directly, since invokeAndWait would throw there.
    */
   @Override
   public void setVisible(final boolean vis)
   {
      if (SwingUtilities.isEventDispatchThread())
      {
         superSetVisible(vis);
      }
      else
      {
         try
         {
            SwingUtilities.invokeAndWait(new Runnable()
            {
               public void run()
               {
                  superSetVisible(vis);
               }
            });
         }
         catch (Exception exception)
         {
            // An interrupted wait or an exception from the window is printed, not rethrown.
            exception.printStackTrace();
         }
      }
   }

   protected void superSetVisible(boolean vis)
   {
      super.setVisible(vis);
   }

   @Override
   public void dispose()
   {
      if (SwingUtilities.isEventDispatchThread())
      {
         superDispose();
      }
      else
      {
         try
         {
            // Off the event dispatch thread, disposal happens after this method returns.
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  superDispose();
               }
            });
         }
         catch (Exception exception)
         {
            exception.printStackTrace();
         }
      }
   }

   protected void superDispose()
   {
      super.dispose();
   }
}
