/*
 * Deferred action that reads a map id from the packet it holds and loads that map.
 */
package unnamed;

final class LoadMapAction implements ActionHandler
{
    public LoadMapAction(PacketHandler client, Packet packet)
    {
        this.packet = packet;
    }

    public final void execute()
    {
        try
        {
            // Reads the map id byte first; World.loadMap then gets the same packet.
            World.mapId = packet.getInput().readByte();
            Logger.log((new StringBuffer()).append("IActionLoadMap: ").append(World.mapId).toString());
            World.loadMap(packet);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private Packet packet;
}
