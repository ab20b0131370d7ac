/**
 * Holds shared constants: three renderer instances and parallel per-language string arrays; as
 * interface fields they are implicitly public static final and built once.
 */
public interface Localization {
   TextRenderer smallFont = new TextRenderer(11);
   /**
    * Aliases the same instance as smallFont rather than creating a fourth renderer.
    */
   TextRenderer bodyFont = smallFont;
   TextRenderer mediumFont = new TextRenderer(16);
   TextRenderer largeFont = new TextRenderer(20);

   /**
    * All four arrays share one language order, so index 1 gives "Langue", "Français", "fr" and
    * "Plus de Jeux"; keep lengths and order in step.
    */
   String[] languageTitles = new String[]{"Language", "Langue", "Sprache", "Lingua", "Idioma", "Lenguaje"};
   String[] languageNames = new String[]{"English", "Français", "Deutsch", "Italiano", "Português", "Español"};
   String[] languageCodes = new String[]{"en", "fr", "de", "it", "pt", "es"};
   String[] moreGamesLabels = new String[]{"More Games", "Plus de Jeux", "Weitere Spiele", "Altri Giochi", "Mais Jogos", "Más Juegos"};
}
