/*
 * Wraps a Swing dialog so that setVisible and dispose run on the event dispatch thread, whichever
 * thread calls them. Each constructor only forwards its owner, title, modality and graphics
 * configuration to JDialog. setVisible waits in invokeAndWait until superSetVisible has run there.
 * For a modal dialog, a caller off the dispatch thread therefore stays blocked until the dialog is
 * closed. dispose queues superDispose with invokeLater and returns without waiting.
 */
package us.quadenia.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class SafeJDialog extends JDialog
{
   private static final long serialVersionUID = 5493168029188351035L;

   public SafeJDialog()
   {
      super();
   }

   public SafeJDialog(Frame owner)
   {
      super(owner);
   }

   public SafeJDialog(Dialog owner)
   {
      super(owner);
   }

   public SafeJDialog(Frame owner, boolean modal)
   {
      super(owner, modal);
   }

   public SafeJDialog(Frame owner, String title)
   {
      super(owner, title);
   }

   public SafeJDialog(Dialog owner, boolean modal)
   {
      super(owner, modal);
   }

   public SafeJDialog(Dialog owner, String title)
   {
      super(owner, title);
   }

   public SafeJDialog(Frame owner, String title, boolean modal)
   {
      super(owner, title, modal);
   }

   public SafeJDialog(Dialog owner, String title, boolean modal)
   {
      super(owner, title, modal);
   }

   public SafeJDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc)
   {
      super(owner, title, modal, gc);
   }

   public SafeJDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc)
   {
      super(owner, title, modal, gc);
   }

   @Override
   public void setVisible(final boolean vis)
   {
      // Calling invokeAndWait from the dispatch thread throws an Error, so on that thread the call
      // goes straight through.
      if (SwingUtilities.isEventDispatchThread())
      {
         superSetVisible(vis);
      }
      else
      {
         try
         {
            // vis is final so the anonymous Runnable can read it when it runs on the dispatch
            // thread.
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
            // Interruption keeps the thread's interrupt status and is passed to the caller.
            Thread.currentThread().interrupt();
            throw new RuntimeException(exception);
         }
         catch (InvocationTargetException exception)
         {
            // An exception from the dialog is passed to the caller.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException)
            {
               throw (RuntimeException) cause;
            }
            if (cause instanceof Error)
            {
               throw (Error) cause;
            }
            // A checked cause cannot pass through setVisible's signature, so it is wrapped; for
            // example an IOException would arrive as the cause of a RuntimeException.
            throw new RuntimeException(cause);
         }
      }
   }

   /**
    * Subclasses can override this hook, and setVisible routes both the direct and the dispatched
    * call through it.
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
            // Disposal only runs later on the dispatch thread, so code after this call cannot
            // assume the dialog is already disposed.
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
