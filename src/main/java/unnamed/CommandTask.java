package unnamed;

final class CommandTask implements ActionHandler {
   private int delay;
   private byte priority;

   public CommandTask(MapScreen2 screen, int delay, byte priority) {
      this.delay = delay;
      this.priority = priority;
   }

   /**
    * Sends the stored delay and priority as an invite, then clears the map messages.
    */
   public final void execute() {
      PacketSender.getInstance().sendPlayerInvite((byte)1, this.delay, this.priority);
      MapScreen2.showMessages((String[])null);
   }
}
