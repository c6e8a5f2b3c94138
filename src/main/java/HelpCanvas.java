/**
 * The link of the two-tank network game (GameState.networkLink). Tank2 tells it of every turn and
 * shot of the player while BattleCanvas.networkGame is set, and only a two-tank game sets that
 * (resetLevel(true, ...) spawns the second tank). The network version of the game is not out yet
 * (GameView's "Сетевая игра" screen says so and points to the web site), so nothing in this
 * game creates a HelpCanvas, networkLink stays null, and this class holds only the two calls.
 */
public final class HelpCanvas {

   // the player turned; the network game would send the new direction to the other side
   public final void notifyTurn(Unit unit) {
   }

   // the player fired; the network game would send the shot to the other side
   public final void notifyFire(Unit unit) {
   }
}
