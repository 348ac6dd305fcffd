/*
 * Wraps an AWT frame so that showing, hiding and disposing run on the Swing event dispatch thread,
 * whichever thread calls them. setVisible either calls superSetVisible directly on that thread or
 * blocks in invokeAndWait until it has run there. dispose hands superDispose to invokeLater and
 * returns at once. Subclasses that override the two protected methods still have their code run on
 * the dispatch thread.
 */
package us.quadenia.swing;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class SafeFrame extends Frame
{
   private static final long serialVersionUID = 706199004369617076L;

   /**
    * The empty body still calls the no-argument Frame constructor, which throws HeadlessException
    * when no display is available.
    */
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

   @Override
   public void setVisible(final boolean vis)
   {
      // invokeAndWait throws an Error when called from the dispatch thread itself, so that case
      // must call through directly.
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
            // Interruption keeps the thread's interrupt flag set and is reported to the caller.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while changing frame visibility", exception);
         }
         catch (InvocationTargetException exception)
         {
            // An exception from the frame is passed on to the caller.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException)
            {
               throw (RuntimeException) cause;
            }
            if (cause instanceof Error)
            {
               throw (Error) cause;
            }
            // Checked causes cannot be thrown from setVisible, so they are wrapped.
            throw new RuntimeException(cause);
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
            // Disposal is only queued, so the frame may still be displayable when this method
            // returns.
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
