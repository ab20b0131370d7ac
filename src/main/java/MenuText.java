/**
 * The words of the menus and screens. Each array is indexed by the language index, in the order
 * of Localization.languageCodes: en, fr, de, it, pt, es.
 */
public class MenuText {
    /**
     * Every array in this class needs exactly one entry per language, six in all, in the same
     * order. An array with fewer entries throws ArrayIndexOutOfBoundsException when it is read at
     * a missing language index. For example, language index 2 reads "Spielen" here and "Beenden"
     * from exitLabels, and index 5 reads "Jugar" and "Salir".
     */
    public static final String[] playLabels = new String[]{"Play", "Jouer", "Spielen", "Gioca", "Jogar", "Jugar"};
    public static final String[] settingsLabels = new String[]{"Settings", "Réglages", "Einstellungen", "Impostazioni", "Opções", "Ajustes"};
    public static final String[] rulesLabels = new String[]{"Rules", "Règles", "Regeln", "Regole", "Regras", "Reglas"};
    public static final String[] aboutLabels = new String[]{"About", "À propos", "Info", "Info", "Sobre", "Acerca de"};
    public static final String[] exitLabels = new String[]{"Exit", "Quitter", "Beenden", "Esci", "Sair", "Salir"};
    public static final String[] leftKeyLabels = new String[]{"Select", "Choisir", "Wählen", "Scegli", "Escolher", "Elegir"};
    /**
     * A new language must be appended at the same index in every array of this class, including
     * each of the eight rows of optionLabels. A later index would otherwise pick another
     * language's word or run past the end.
     */
    public static final String[] rightKeyLabels = new String[]{"Back", "Retour", "Zurück", "Indietro", "Voltar", "Atrás"};

    /**
     * The eight settings rows, each in the six languages.
     */
    public static final String[][] optionLabels = new String[][]{
            {"Language", "Langue", "Sprache", "Lingua", "Idioma", "Idioma"},
            {"Timer", "Minuteur", "Timer", "Timer", "Cronômetro", "Temporizador"},
            {"Truth", "Vérité", "Wahrheit", "Verità", "Verdade", "Verdad"},
            {"Dare", "Action", "Pflicht", "Obbligo", "Desafio", "Reto"},
            {"Bomb", "Bombe", "Bombe", "Bomba", "Bomba", "Bomba"},
            {"Wild card", "Joker", "Joker", "Jolly", "Coringa", "Comodín"},
            {"Keep cards", "Garder cartes", "Karten behalten", "Tieni carte", "Manter cartas", "Guardar cartas"},
            {"Music", "Musique", "Musik", "Musica", "Música", "Música"}};

    /**
     * continueLabels and resumeLabels both hold "Weiter" for German, as do continueLabels and
     * startLabels for "Continuar" and "Empezar"-style pairs in other languages. Each is a separate
     * array, so changing a word in one leaves the other as it is.
     */
    public static final String[] continueLabels = new String[]{"Continue", "Continuer", "Weiter", "Continua", "Continuar", "Continuar"};
    public static final String[] startLabels = new String[]{"Start", "Commencer", "Los geht's", "Inizia", "Começar", "Empezar"};
    public static final String[] bombLabels = new String[]{"Defuse!", "Désamorcer !", "Entschärfen!", "Disinnesca!", "Desarmar!", "¡Desactivar!"};
    /**
     * Holds the same six words as row 1 of optionLabels. The two arrays are separate, so a change
     * to one does not reach the other.
     */
    public static final String[] timerLabels = new String[]{"Timer", "Minuteur", "Timer", "Timer", "Cronômetro", "Temporizador"};
    /**
     * The French, Spanish and Portuguese titles differ in punctuation from the English one: French
     * puts a space before "?" and Spanish opens with "¿". The width of a title therefore varies by
     * language.
     */
    public static final String[] categoryTitles = new String[]{"Truth or Dare?", "Action ou Vérité ?", "Wahrheit oder Pflicht?", "Verità o Obbligo?", "Verdade ou Desafio?", "¿Verdad o Reto?"};
    public static final String[] timeUpTitles = new String[]{"Pass the phone on!", "Passez le téléphone !", "Gib das Handy weiter!", "Passa il telefono!", "Passe o telefone!", "¡Pasa el teléfono!"};
    public static final String[] endText = new String[]{"No cards left!", "Plus de cartes !", "Keine Karten mehr!", "Carte finite!", "Acabaram as cartas!", "¡No quedan cartas!"};
    /**
     * pauseText and resumeLabels are separate arrays, so a pause screen's title and its key
     * caption can be changed independently.
     */
    public static final String[] pauseText = new String[]{"Paused", "Pause", "Pause", "Pausa", "Pausa", "Pausa"};
    public static final String[] resumeLabels = new String[]{"Resume", "Reprendre", "Weiter", "Riprendi", "Retomar", "Seguir"};

    /**
     * Holds the same six strings as aboutTitle, in a separate array.
     */
    public static final String[] rulesTitle = new String[]{"Truth or Dare", "Action ou Vérité", "Wahrheit oder Pflicht", "Verità o Obbligo", "Verdade ou Desafio", "Verdad o Reto"};
    public static final String[] rulesSubtitle = new String[]{"How to play", "Comment jouer", "So wird gespielt", "Come si gioca", "Como jogar", "Cómo se juega"};
    public static final String[] rulesSubtitle2 = new String[]{"The cards", "Les cartes", "Die Karten", "Le carte", "As cartas", "Las cartas"};
    public static final String[] rulesSubtitle3 = new String[]{"End of the game", "Fin de la partie", "Spielende", "Fine della partita", "Fim do jogo", "Fin del juego"};
    /**
     * The rules texts contain no '^' and no "<b>" marks. If they are given to
     * TextRenderer.wrapText, they break only at spaces and are drawn with no marked words.
     */
    public static final String[] rulesBody1 = new String[]{
            "Sit in a circle and pass the phone around. Whoever holds it draws the next card.",
            "Asseyez-vous en cercle et faites passer le téléphone. Celui qui le tient tire la carte suivante.",
            "Setzt euch in einen Kreis und reicht das Handy herum. Wer es hält, zieht die nächste Karte.",
            "Sedetevi in cerchio e passate il telefono. Chi lo tiene pesca la carta successiva.",
            "Sentem-se em círculo e passem o telefone. Quem o segura tira a próxima carta.",
            "Sentaos en círculo y pasad el teléfono. Quien lo tenga saca la siguiente carta."};
    /**
     * The French text names the key "OK", while the other languages describe a centre or fire key.
     * The words for the key differ per language and are not taken from any key constant.
     */
    public static final String[] rulesBody2 = new String[]{
            "Press fire to turn the card over. It is a truth, a dare, a bomb or a wild card.",
            "Appuyez sur OK pour retourner la carte. C'est une vérité, une action, une bombe ou un joker.",
            "Drücke die Mitteltaste, um die Karte umzudrehen. Sie ist Wahrheit, Pflicht, Bombe oder Joker.",
            "Premi il tasto centrale per girare la carta. È una verità, un obbligo, una bomba o un jolly.",
            "Aperte o botão central para virar a carta. Ela é verdade, desafio, bomba ou coringa.",
            "Pulsa el botón central para girar la carta. Es una verdad, un reto, una bomba o un comodín."};
    public static final String[] rulesBody3 = new String[]{
            "Truth: answer the question honestly.",
            "Vérité : répondez à la question sans mentir.",
            "Wahrheit: Beantworte die Frage ehrlich.",
            "Verità: rispondi sinceramente alla domanda.",
            "Verdade: responda à pergunta com sinceridade.",
            "Verdad: responde a la pregunta con sinceridad."};
    public static final String[] rulesBody4 = new String[]{
            "Dare: do what the card says.",
            "Action : faites ce que dit la carte.",
            "Pflicht: Tu, was auf der Karte steht.",
            "Obbligo: fai quello che dice la carta.",
            "Desafio: faça o que a carta diz.",
            "Reto: haz lo que dice la carta."};
    public static final String[] rulesBody5 = new String[]{
            "Wild card: you pick a player and choose a truth or a dare for them.",
            "Joker : choisissez un joueur et imposez-lui une vérité ou une action.",
            "Joker: Du wählst einen Spieler und bestimmst Wahrheit oder Pflicht für ihn.",
            "Jolly: scegli un giocatore e decidi tu una verità o un obbligo per lui.",
            "Coringa: escolha um jogador e decida uma verdade ou um desafio para ele.",
            "Comodín: elige a un jugador y decide tú una verdad o un reto para él."};
    /**
     * The countdown length here is plain words. Nothing in this class ties it to a number the game
     * uses, so a change of timing elsewhere leaves this sentence unchanged.
     */
    public static final String[] rulesBody6 = new String[]{
            "Bomb: fire shows your task, and fire again starts a 30 second countdown.",
            "Bombe : OK montre votre mission, puis OK lance un compte à rebours de 30 secondes.",
            "Bombe: Die Mitteltaste zeigt deine Aufgabe, noch einmal startet 30 Sekunden Countdown.",
            "Bomba: il tasto centrale mostra il compito, premuto ancora avvia un conto alla rovescia di 30 secondi.",
            "Bomba: o botão central mostra a tarefa e, de novo, inicia uma contagem de 30 segundos.",
            "Bomba: el botón central muestra la tarea y, otra vez, inicia una cuenta atrás de 30 segundos."};
    /**
     * This is the longest rules entry in each language, so it wraps to the most lines of any rules
     * text at a given width.
     */
    public static final String[] rulesBody7 = new String[]{
            "Finish the task and press fire before the time runs out to defuse the bomb. If it explodes, the others choose a forfeit for you.",
            "Terminez la mission et appuyez sur OK avant la fin pour désamorcer la bombe. Si elle explose, les autres vous choisissent un gage.",
            "Erledige die Aufgabe und drücke vor Ablauf der Zeit, um die Bombe zu entschärfen. Explodiert sie, wählen die anderen ein Pfand.",
            "Completa il compito e premi prima dello scadere per disinnescare la bomba. Se esplode, gli altri scelgono una penitenza.",
            "Termine a tarefa e aperte antes do fim do tempo para desarmar a bomba. Se ela explodir, os outros escolhem um castigo.",
            "Termina la tarea y pulsa antes de que acabe el tiempo para desactivar la bomba. Si explota, los demás eligen una prenda."};
    public static final String[] rulesBody8 = new String[]{
            "On a truth, dare or wild card, fire slides the cover off. Fire again passes on to the next round.",
            "Sur une vérité, une action ou un joker, OK fait glisser le cache. OK encore passe au tour suivant.",
            "Bei Wahrheit, Pflicht oder Joker schiebt die Mitteltaste die Abdeckung weg. Noch einmal geht es zur nächsten Runde.",
            "Su verità, obbligo o jolly, il tasto centrale fa scorrere la copertura. Premuto ancora passa al turno seguente.",
            "Em verdade, desafio ou coringa, o botão central desliza a capa. De novo, passa à próxima rodada.",
            "En verdad, reto o comodín, el botón central desliza la tapa. Otra vez, pasa a la siguiente ronda."};
    /**
     * The range of seconds in this sentence is only text, like the countdown in rulesBody6, and
     * must be edited by hand to match any change.
     */
    public static final String[] rulesBody9 = new String[]{
            "With the timer on, each round waits 5 to 30 seconds with music. Keep passing the phone: whoever holds it when the card appears plays.",
            "Avec le minuteur, chaque tour attend de 5 à 30 secondes en musique. Passez le téléphone : celui qui le tient quand la carte apparaît joue.",
            "Mit Timer wartet jede Runde 5 bis 30 Sekunden mit Musik. Reicht das Handy weiter: Wer es hält, wenn die Karte erscheint, ist dran.",
            "Con il timer, ogni turno attende da 5 a 30 secondi con musica. Passate il telefono: chi lo tiene quando appare la carta gioca.",
            "Com o cronômetro, cada rodada espera de 5 a 30 segundos com música. Passem o telefone: quem o segura quando a carta aparece joga.",
            "Con el temporizador, cada ronda espera de 5 a 30 segundos con música. Pasad el teléfono: quien lo tenga cuando aparezca la carta juega."};
    /**
     * Lists the settings in the order of the optionLabels rows: language, timer, the four card
     * kinds, keeping cards, then music.
     */
    public static final String[] rulesBody10 = new String[]{
            "In the settings you choose the language, the timer, which cards are played, whether answered cards stay in the deck, and the music.",
            "Dans les réglages, choisissez la langue, le minuteur, les cartes en jeu, si les cartes jouées restent dans le paquet, et la musique.",
            "In den Einstellungen wählst du Sprache, Timer, die Karten im Spiel, ob gespielte Karten im Stapel bleiben, und die Musik.",
            "Nelle impostazioni scegli la lingua, il timer, le carte in gioco, se le carte giocate restano nel mazzo e la musica.",
            "Nas opções você escolhe o idioma, o cronômetro, as cartas em jogo, se as cartas usadas ficam no baralho e a música.",
            "En los ajustes eliges el idioma, el temporizador, las cartas en juego, si las cartas usadas se quedan en el mazo y la música."};
    /**
     * Describes the end of a game in words only. No value in this class counts cards or checks for
     * an empty deck.
     */
    public static final String[] rulesBody11 = new String[]{
            "When the truth cards or the dare cards run out, the game is over.",
            "Quand il n'y a plus de vérités ou plus d'actions, la partie est finie.",
            "Wenn die Wahrheits- oder die Pflichtkarten aufgebraucht sind, ist das Spiel vorbei.",
            "Quando finiscono le verità o gli obblighi, la partita è finita.",
            "Quando acabam as verdades ou os desafios, o jogo termina.",
            "Cuando se acaban las verdades o los retos, el juego termina."};

    /**
     * Holds the same six strings as rulesTitle, in a separate array.
     */
    public static final String[] aboutTitle = new String[]{"Truth or Dare", "Action ou Vérité", "Wahrheit oder Pflicht", "Verità o Obbligo", "Verdade ou Desafio", "Verdad o Reto"};
    public static final String[] aboutText1 = new String[]{
            "The party game for your phone.",
            "Le jeu de soirée sur votre téléphone.",
            "Das Partyspiel für dein Handy.",
            "Il gioco da festa sul tuo telefono.",
            "O jogo de festa no seu telefone.",
            "El juego de fiesta en tu teléfono."};
    /**
     * aboutText2 to aboutText4 keep the same name in all six languages; only the role before the
     * colon is translated.
     */
    public static final String[] aboutText2 = new String[]{"Programming: Sample Studio", "Programmation : Sample Studio", "Programmierung: Sample Studio", "Programmazione: Sample Studio", "Programação: Sample Studio", "Programación: Sample Studio"};
    public static final String[] aboutText3 = new String[]{"Graphics: Sample Studio", "Graphismes : Sample Studio", "Grafik: Sample Studio", "Grafica: Sample Studio", "Gráficos: Sample Studio", "Gráficos: Sample Studio"};
    public static final String[] aboutText4 = new String[]{"Music and sound: Sample Studio", "Musique et sons : Sample Studio", "Musik und Sound: Sample Studio", "Musica e suoni: Sample Studio", "Música e sons: Sample Studio", "Música y sonido: Sample Studio"};
    /**
     * Each entry ends with a colon, and nothing in this class supplies the text that follows it.
     */
    public static final String[] aboutText5 = new String[]{"Thanks for playing! Visit us:", "Merci d'avoir joué ! Rendez-nous visite :", "Danke fürs Spielen! Besuch uns:", "Grazie per aver giocato! Vieni a trovarci:", "Obrigado por jogar! Visite-nos:", "¡Gracias por jugar! Visítanos:"};
    /**
     * Unlike the other about texts, this one is a full sentence in each language and can be longer
     * than a line, so it may wrap where the shorter ones do not.
     */
    public static final String[] aboutText6 = new String[]{
            "Play fair: nobody has to do a dare they do not want to.",
            "Jouez franc jeu : personne n'est obligé de faire une action qu'il refuse.",
            "Spielt fair: Niemand muss eine Pflicht tun, die er nicht will.",
            "Giocate lealmente: nessuno deve fare un obbligo che non vuole.",
            "Jogue limpo: ninguém precisa fazer um desafio que não quer.",
            "Juega limpio: nadie tiene que hacer un reto que no quiera."};
}
