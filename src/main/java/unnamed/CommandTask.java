package unnamed;

final class CommandTask implements ActionHandler {
   private int playerId;
   private byte answer;

   public CommandTask(WorldScreen screen, int playerId, byte answer) {
      this.playerId = playerId;
      this.answer = answer;
   }

   /**
    * Sends the stored player id and answer as an invite, then clears the map messages.
    */
   public final void execute() {
      PacketSender.getInstance().sendPlayerInvite((byte)1, this.playerId, this.answer);
      WorldScreen.showMessages(null);
   }
}
