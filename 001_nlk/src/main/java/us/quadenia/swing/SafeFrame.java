package us.quadenia.swing;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.SwingUtilities;

public class SafeFrame extends Frame
{
   private static final long serialVersionUID = 706199004369617076L;

   public SafeFrame() throws HeadlessException
   {

   }

   public SafeFrame(GraphicsConfiguration gc)
   {
      super(gc);

   }

   public SafeFrame(String title) throws HeadlessException
   {
      super(title);

   }

   public SafeFrame(String title, GraphicsConfiguration gc)
   {
      super(title, gc);

   }

   /**
    * Off the event dispatch thread this blocks until the change has run there. On that thread it
    * runs directly, because invokeAndWait would throw.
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
            // Interruption or an exception from the frame is only printed, and setVisible still
            // returns normally.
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
            // Off the event dispatch thread this returns before the frame is disposed.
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
