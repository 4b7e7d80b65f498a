public final class Localization {

   // Called by TextBuffer.setLocale once the new language's strings are loaded
   public static final void apply(int locale) {
      GameState.screen.repaint();
   }
}
