/*
 * Makes an owned AWT window change visibility and dispose on the event dispatch thread, whichever
 * thread asks. setVisible runs superSetVisible inline on that thread or waits in invokeAndWait for
 * it from elsewhere. dispose runs superDispose inline or queues it with invokeLater and returns.
 * The three constructors each take an owner and forward it to the matching AWT Window constructor.
 */
package us.quadenia.swing;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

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

   @Override
   public void setVisible(final boolean vis)
   {
      // invokeAndWait cannot be used from the dispatch thread, where it throws an Error, hence the
      // direct call.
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
            // An interrupted wait keeps the interrupt status and is reported to the caller.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(exception);
         }
         catch (InvocationTargetException exception)
         {
            // An exception from the window is rethrown to the caller.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException)
            {
               throw (RuntimeException) cause;
            }
            if (cause instanceof Error)
            {
               throw (Error) cause;
            }
            // Checked causes are wrapped because setVisible declares no checked exceptions.
            throw new IllegalStateException(cause);
         }
      }
   }

   /**
    * Overriding this hook changes what setVisible runs on the dispatch thread.
    */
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
            // Disposal is deferred, so isDisplayable may still return true right after this call.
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
