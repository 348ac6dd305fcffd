/*
 * Gives a Swing JWindow the same threading as the other window classes here. setVisible runs
 * superSetVisible on the event dispatch thread, waiting for it when called from any other thread.
 * dispose runs superDispose there, queued without waiting when called elsewhere. The constructors
 * only pass owner and graphics configuration through to JWindow.
 */
package us.quadenia.swing;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SafeJWindow extends JWindow
{
   private static final long serialVersionUID = 1744826856351617854L;

   public SafeJWindow()
   {
      super();
   }

   public SafeJWindow(GraphicsConfiguration gc)
   {
      super(gc);
   }

   public SafeJWindow(Frame owner)
   {
      super(owner);
   }

   public SafeJWindow(Window owner)
   {
      super(owner);
   }

   public SafeJWindow(Window owner, GraphicsConfiguration gc)
   {
      super(owner, gc);
   }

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
         catch (InterruptedException exception)
         {
            // Restoring the interrupt flag lets callers further up see the interruption after the
            // wrapped exception is caught.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(exception);
         }
         catch (InvocationTargetException exception)
         {
            // The cause is what setVisible threw on the dispatch thread; unchecked causes are
            // rethrown as they are, so callers see the original type.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException)
               throw (RuntimeException) cause;
            if (cause instanceof Error)
               throw (Error) cause;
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
            // The caller does not wait, so the window is disposed some time after this returns.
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
