package unnamed;

final class EntityPacketHandler implements ActionHandler
{

   private Packet packet;

   public EntityPacketHandler(final PacketHandler handler, final Packet packet)
   {
      this.packet = packet;
   }

   public final void execute()
   {
      final Hero hero = new Hero();
      try
      {
         // Reads team then objectId, in that order. The hero joins the list only if
         // updateEntity accepts the rest, and any exception drops it.
         hero.team = this.packet.getInput().readInt();
         hero.objectId = this.packet.getInput().readInt();
         if (! PacketHandler.updateEntity(hero, this.packet))
         {
            return;
         }
         WorldScreen.heroes.addElement(hero);
         return;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return;
      }
   }
}
