/*
 * Sends queued packets from a background loop. enqueue appends a packet, and run drains the queue
 * in arrival order whenever the network reports connected, then sleeps 10 ms. Packets queued while
 * disconnected wait until a connection exists. The loop ends when running turns false or
 * sendPacket throws an IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

final class MessageSender implements Runnable
{
   private final Vector queue;
   private NetworkFactory network;

   public MessageSender(NetworkFactory network)
   {
      this.network = network;
      queue = new Vector();
   }

   public final void enqueue(Packet packet)
   {
      this.queue.addElement(packet);
   }

   public final void run()
   {
      try
      {
         while (this.network.running)
         {
            if (this.network.connected)
            {
               while (this.queue.size() > 0)
               {
                  Packet pk = (Packet) (this.queue.elementAt(0));
                  this.queue.removeElementAt(0);
                  NetworkFactory.sendPacket(this.network, pk);
               }
            }
            try
            {
               Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
               continue;
            }
         }
         return;
      }
      catch (IOException e2)
      {
         e2.printStackTrace();
      }
      return;
   }

   /**
    * Static accessor that lets other classes in the package reach the queue directly.
    */
   static Vector getQueue(final MessageSender sender)
   {
      return sender.queue;
   }
}
