/*
 * Routes showing, hiding and disposing of a Swing frame onto the event dispatch thread. A call
 * already on that thread goes straight to the inherited method. Any other thread blocks in
 * invokeAndWait for setVisible, but only queues dispose with invokeLater and continues. The
 * protected superSetVisible and superDispose methods are where the inherited behavior is reached,
 * so subclasses can override those.
 */
package us.quadenia.swing;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SafeJFrame extends JFrame
{
   private static final long serialVersionUID = -6308030072139001461L;

   /**
    * Implicitly calls JFrame(), which throws HeadlessException without a display.
    */
   public SafeJFrame() throws HeadlessException
   {

   }

   public SafeJFrame(GraphicsConfiguration gc)
   {
      super(gc);

   }

   public SafeJFrame(String title) throws HeadlessException
   {
      super(title);

   }

   public SafeJFrame(String title, GraphicsConfiguration gc)
   {
      super(title, gc);

   }

   @Override
   public void setVisible(final boolean vis)
   {
      // Skipping invokeAndWait here matters, because called from the dispatch thread it throws an
      // Error instead of running the task.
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
         catch (InterruptedException exception)
         {
            // Failures here reach the caller, and an interrupted wait keeps the thread's interrupt status.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while changing frame visibility", exception);
         }
         catch (InvocationTargetException exception)
         {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException)
            {
               throw (RuntimeException) cause;
            }
            if (cause instanceof Error)
            {
               throw (Error) cause;
            }
            // A checked cause is wrapped so it still surfaces as an unchecked exception.
            throw new IllegalStateException(cause);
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
