package com.velvilia.gui.editors.isonmultipageeditor;

/**
 * Używane do określenia kompozytów, które wymagają wykonania dodatkowej metody inicjalizacji kontrolek
 * {@link #fillControls()} po utworzeniu wszystkich {@link IsonMultiPageEditor#createPages() stron} edytora.
 * Wywołanie metody {@link #fillControls()} jest potrzebne, aby w polach list ({@link org.eclipse.swt.widgets.List},
 * {@link org.eclipse.swt.widgets.Combo}, {@link org.eclipse.swt.widgets.Table}) lub drzewa
 * ({@link org.eclipse.swt.widgets.Tree}) były dostępne cscript odwołujące się do innych obszarów,
 * gdy wszystkie skrypty zostaną uruchomionie po raz pierwszy.
 */
public interface ICompositePage {

    /**
     * Wywoływana po zakończeniu tworzenia wszystkich stron w edytorze i wypełnia kontrolki kompozytu danymi.
     * Dzieje się tak, dlatego, że niektóre skrypty w edytorze mogą odwoływać się do innych, co powoduje problem,
     * gdy np. skrypt {@code 'page2' == List.getText} (lista znajduje się w innym kompozycie) zostanie uruchomiony
     * podczas tworzenia kompozytu ('page1'), który odwołuje się do 'page2' (gdy {@code List} się jeszcze nie utworzyła).
     */
    void fillControls();

    /**
     * Wywoływana, gdy zostanie zaktualizowana widoczność stron w edytorze.
     */
    void onPagesUpdate();
}
