/*
 * Shows one page at a time of rows from a paged query in an SWT table, lets the user pick a row or
 * check several, and keeps the result readable after the dialog closes. setList stores the query
 * and the column formats and derives the column headers from them. createContents then builds the
 * table and the bottom row of buttons and loads the first page through page() and updateTable.
 * Paging works in one of two modes, read from DialogProperties: with counting, the total size
 * fixes maxpage in advance; without counting, a further page is assumed whenever the current page
 * came back full. validation decides whether OK is enabled, and okPressed stores the checked rows
 * and the first selected row for the getters.
 */
package melmevan.ui.dialog;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.ui.listener.SelectionCallBack;
import melmevan.ui.listener.validation.ValidationTable;
import melmevan.util.IFormat;
import melmevan.util.param.RequeteParametreePage;
import melmevan.widget.DialogNotification;
import melmevan.widget.label.TableWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Dialog: Selection dans une liste
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class SelectionListPageDynamiqueDialog extends
        DialogNotification<IDocument> {

    /**
     * Table style used when check mode is off; setCheck swaps table_style between this and
     * TABLE_STYLE_CHECK.
     */
    public final static int TABLE_STYLE = 68356;

    /**
     * isCheck reports true only when table_style equals this exact value, so a style set any other
     * way counts as not checked.
     */
    public final static int TABLE_STYLE_CHECK = 68388;

    /**
     * Dialog style passed to the superclass by the constructors that take no style argument.
     */
    public final static int STYLE = 65776;

    /**
     * Default page size for constructors without item_page; it is used as a divisor in updateRpp,
     * so any page size must be positive.
     */
    public final static int ITEM_PAR_PAGE = 50;

    /**
     * Manual check: opens the dialog on a fresh shell with no query set, so the table stays empty,
     * then prints the value returned by open.
     */
    public static void main(final String[] args) {
        final Shell shell = new Shell();
        final SelectionListPageDynamiqueDialog ld = new SelectionListPageDynamiqueDialog(
                shell, "test");
        final int r = ld.open();
        Console.printTest(Integer.toString(r));
        shell.dispose();
    }

    public static class Value {
        int v;
    }

    /**
     * Describes one extra button in the button bar; createButtonExtra creates it with btextraname
     * as its label, keeps it in btextra and calls callback on each click, which does nothing in
     * this base form.
     */
    public static class ExtrabtCallback {
        private Button btextra;
        private final String btextraname;

        public ExtrabtCallback(final String name) {
            super();
            btextraname = name;
        }

        public void callback() {
            /*empty*/}
    }

    // #######################################################################
    // Private Static final
    // #######################################################################

    private static final int PAGEPLUS = 100;

    /**
     * Ids handed to SelectionCallBack and dispatched by the switch in callback(int); they must
     * stay distinct from each other for the right branch to run.
     */
    private static final int PAGEMOINS = 101;

    private static final int UPDATE = 102;

    /**
     * Protected so code outside the bottom row can trigger it through callback; it reloads the
     * rows while keeping the current page and marks the dialog valid.
     */
    protected static final int UPDATE_MENU = 103;

    private static final int SELECTALL = 104;

    private static final int SELECTNONE = 105;

    /**
     * Filter hook for the "Filtres ..." button; when update(rpp) returns true, the list reloads
     * from the first page.
     */
    public IRequeteUpdate iRequeteUpdate = null;

    /**
     * Rows per page, fixed at construction and passed to every rpp.getList call.
     */
    public final int nb_item_page;

    /**
     * Read by createContents when the TableWidget is built, so setCheck has to be called before
     * the dialog opens.
     */
    public int table_style;

    /**
     * Items of the current page drawn as invalid; it exists only after setIRenderLigneStyle, is
     * cleared on each refill, and validation refuses OK while the selected item is in it.
     */
    List<TableItem> lstInvalid = null;

    // Compte le nombre total de lignes pour paginer
    boolean countPages;

    /**
     * Optional per-row style; when it is set, updateTable renders each row through
     * renderTableItem.
     */
    IRenderLigneStyle renderLigne = null;

    boolean distinctToolTip = true;

    IRenderColTable renderColTable = null;

    /**
     * Chooses a style for each row: STRIKE_OUT sets the font from FontUtil, STRIKE_OUT_INVALID
     * does the same and marks the row invalid, INVALID paints the row red and marks it invalid,
     * and NORMAL leaves the row unchanged.
     */
    interface IRenderLigneStyle {

        enum LIGNE_STYLE {
            NORMAL, STRIKE_OUT, STRIKE_OUT_INVALID, INVALID
        };

        LIGNE_STYLE getStyle(ILigne<?> l);

    }

    /**
     * Per-column rendering: getStyleFlags gives a bit set per format, getBackgroundStyle and
     * getForegroundStyle give the colours, and getColSize gives a fixed width.
     */
    interface IRenderColTable {

        enum COLOR_STYLE {
            GREEN, YELLOW, RED, ORANGE, BLUE, BLACK, WHITE
        };

        enum FONT_STYLE {
            NORMAL, UNDERLINE, LINK
        };

        int BACKGROUND_STYLE = 1;

        /**
         * LINE_STYLE and FOREGROUND_STYLE share the value 2, and renderTableColItem tests
         * LINE_STYLE to decide whether to apply a foreground colour.
         */
        int LINE_STYLE = 2;

        int FOREGROUND_STYLE = 2;

        int FONT_STYLE = 4;

        /**
         * A negative value leaves that format's cell unstyled; for example 3 gives 3&1=1 and
         * 3&2=2, so both the background and the foreground are fetched.
         */
        int getStyleFlags(IFormat format); /*-1 egale aucun*/

        COLOR_STYLE getBackgroundStyle(IFormat format, ILigne<?> l);

        COLOR_STYLE getForegroundStyle(IFormat format, ILigne<?> l);

        FONT_STYLE getFontStyle(IFormat format, ILigne<?> l);

        /**
         * A positive value is used as the column width in pixels; zero or a negative value makes
         * renderTableColSize pack the column to its content.
         */
        int getColSize(IFormat format);

    }

    // #######################################################################
    // PRIVATE
    // #######################################################################

    private String[] tablename = new String[0];

    /**
     * Row chosen when OK was pressed, taken from the current page; it stays null if nothing was
     * selected.
     */
    private ILigne<?> selection;

    /**
     * lst holds the rows of the current page; tbCheckSelection holds the copy of checked rows
     * built in okPressed.
     */
    private Table<?> lst, tbCheckSelection;

    /**
     * One format per displayed column, in order; in check mode the table's column 0 is the check
     * column, so format i maps to column i+1.
     */
    private Iterable<IFormat> fligne;

    /**
     * Zero-based index of the last page reachable with Page+.
     */
    private int maxpage = 0;

    /**
     * Current page, zero-based; page() clamps it and the title and page text display it plus one.
     */
    int page = 0;

    private Button pgplus;

    private Button pgmoins;

    private Text pagetext;

    /**
     * Paged query that supplies both getSize and getList(page, count).
     */
    private RequeteParametreePage rpp;

    /**
     * With counting, the total number of rows; without counting, the number of rows on the current
     * page, which updateTitre uses for its range.
     */
    private int size;

    private TableWidget list;

    private Button btupdate;

    /**
     * When true, the button bar gets a Cancel button and OK also requires Etat.VALID.
     */
    private boolean mode;

    private Button btall, btaucun;

    ExtrabtCallback extra;

    /**
     * Base title; updateTitre appends a count or a row range to it.
     */
    private String titre;

    private String tips;

    public final String getTips() {
        return tips;
    }

    // #######################################################################
    // Constructeur
    // #######################################################################

    public SelectionListPageDynamiqueDialog(final String titre) {
        // Constructors without a parent build a new Shell of their own and pass it on.
        this(new Shell(), titre, STYLE, ITEM_PAR_PAGE);
    }

    public SelectionListPageDynamiqueDialog(final String titre,
            final int style) {
        this(new Shell(), titre, style, ITEM_PAR_PAGE);
    }

    public SelectionListPageDynamiqueDialog(final Shell parent,
            final String titre) {
        this(parent, titre, STYLE, ITEM_PAR_PAGE);
    }

    public SelectionListPageDynamiqueDialog(final String titre,
            final int style, final int item_page) {
        this(new Shell(), titre, style, item_page);
    }

    /**
     * Every constructor ends here; countPages is read once from DialogProperties, so the paging
     * mode is fixed for the whole life of the dialog.
     */
    public SelectionListPageDynamiqueDialog(final Shell parent,
            final String titre, final int style, final int item_page) {
        super(parent, style);
        this.offset = 1;
        this.titre = titre;
        setText(titre);
        this.nb_item_page = item_page;
        this.table_style = TABLE_STYLE;
        countPages = DialogProperties.getPropertyCountPages();
    }

    /**
     * The invalid-item list is created only here, and updateTable and renderTableItem use it
     * whenever renderLigne is non-null.
     */
    public void setIRenderLigneStyle(final IRenderLigneStyle renderLigne) {
        this.renderLigne = renderLigne;
        lstInvalid = new ArrayList<>();
    }

    public void setIRenderColTable(final IRenderColTable colTable) {
        this.renderColTable = colTable;
    }

    public void setDistinctToolTip(final boolean distinctTooltip) {
        this.distinctToolTip = distinctTooltip;
    }

    public int get_item_par_page() {
        return nb_item_page;
    }

    // #######################################################################
    // Doc/Set
    // #######################################################################

    public final IRequeteUpdate getiRequeteUpdate() {
        return iRequeteUpdate;
    }

    /**
     * Updates the filter button if it already exists; before the window is built, changePage reads
     * the field instead.
     */
    public final void setiRequeteUpdate(final IRequeteUpdate iRequeteUpdate) {
        this.iRequeteUpdate = iRequeteUpdate;
        if (btupdate != null) {
            btupdate.setEnabled(iRequeteUpdate != null);
        }
    }

    public void setExtraBTCallback(final ExtrabtCallback extra) {
        this.extra = extra;
    }

    public final void setTips(final String tips) {
        this.tips = tips;
    }

    /**
     * Defini la liste a choisir
     * 
     * @param requete
     *            - la requete paginee
     * @param formats
     *            - les format d'une ligne
     */
    public void setList(final RequeteParametreePage requete,
            final IFormat... formats) {
        // Wraps the formats in a list and delegates to the Iterable overload.
        setList(requete, Arrays.asList(formats));
    }

    /**
     * Defini la liste a choisir
     * 
     * @param requete
     *            - la requete paginee
     * @param formats
     *            - les format d'une ligne
     */
    public void setList(final RequeteParametreePage requete,
            final Iterable<IFormat> formats) {
        // Headers are taken from each format's name, and createContents gives them to the
        // TableWidget, so this call must come before the dialog opens. Until the table exists,
        // updateRpp only queries the size, and only when counting is on.
        fligne = formats;
        rpp = requete;
        /* Update la table */
        final ArrayList<String> tmp = new ArrayList<>();
        for (final IFormat fd : fligne) {
            tmp.add(fd.getName());
        }
        setTableName(tmp.toArray(new String[tmp.size()]));
        updateRpp();
    }

    /**
     * Reloads from the first page. With counting, 120 rows at 50 per page gives maxpage (120-1)/50
     * = 2, that is three pages; 0 rows gives (0-1)/50 = 0 with Java's truncating division, so
     * there is one empty page.
     */
    private void updateRpp() {
        if (rpp != null) {
            if (countPages) {
                size = rpp.getSize();
                maxpage = (size - 1) / get_item_par_page();
                if (maxpage < 0) {
                    maxpage = 0;
                }
                page(0);
                updateTitre();
            } else {
                page(0);
                updateTitre();
            }
        }
    }

    /**
     * With counting, the size is recomputed and the same page is reopened, and page() clamps it
     * down if rows have disappeared. Without counting, page(-1) reloads the current page and falls
     * back to page 0 when that page is now empty.
     */
    private void updateRppKeepPage() {
        if (rpp != null) {
            if (countPages) {
                final int pagecour = page;
                size = rpp.getSize();
                maxpage = (size - 1) / get_item_par_page();
                if (maxpage < 0) {
                    maxpage = 0;
                }
                page(pagecour);
                updateTitre();
            } else {
                page(-1);
                updateTitre();
            }
        }

    }

    /**
     * For the title "Clients": with counting it reads "Clients (120)". Without counting, page
     * index 1 holding 50 rows at 50 per page gives "(51-100)", and an empty page gives "(Aucun
     * résultat)". The shell is null until the window exists.
     */
    private void updateTitre() {
        String text = titre + " ";
        if (countPages) {
            text += "(" + size + ")";
        } else {
            if (size > 0) {
                text += "(" + (page * nb_item_page + 1) + "-" + (page * nb_item_page + size)
                        + ")";
            } else {
                text += "(Aucun résultat)";
            }
        }
        setText(text);
        if (shell != null)
        {
            shell.setText(text);
        }
        
    }

    // #######################################################################
    // Construction de la FENETRE
    // #######################################################################

    @Override
    protected void createContents(final Composite parents) {
        // The table must exist before changePage because the buttons attach their top edge to it.
        // Rows are loaded only after configureTable so that its settings apply to the first fill.
        shell.setSize(450, 305);
        
        parents.setLayout(new FormLayout());
        list = new TableWidget(parents, table_style, tablename, "table");
        list.setHeaderVisible(true);
        list.setLinesVisible(true);

        list.addValidationListener(new ValidationTable(list));

        // The table fills the client area except for a 25-pixel strip at the bottom that holds the
        // button row.
        final FormData fd_composite = new FormData();
        fd_composite.right = new FormAttachment(100, -2);
        fd_composite.left = new FormAttachment(0, 2);
        fd_composite.top = new FormAttachment(0, 2);
        fd_composite.bottom = new FormAttachment(100, -25);
        list.setLayoutData(fd_composite);
        changePage(parents);
        configureTable(parents, list);
        updateRpp();
        // With no query, page(0) still runs so that the paging buttons and the page text get a
        // consistent disabled state.
        if (rpp == null) {
            page(0);
        }
        list.pack();
        parents.pack();
    }

    /**
     * Hook for subclasses, empty here; it runs after the buttons exist and before the first page
     * is loaded.
     */
    protected void configureTable(final Composite parents,
            final TableWidget tableWidget) {

    }

    /**
     * Builds the bottom row: the filter button at the left, then "Tous" and "Aucun" chained after
     * it only in check mode. Page+ is pinned to the right edge, with the page text and then Page-
     * attached leftwards from it. Each button reports its id through SelectionCallBack.
     */
    private void changePage(final Composite parents) {

        btupdate = new Button(parents, SWT.NONE);
        btupdate.setText("Filtres ...");
        btupdate.setSize(50, 20);
        btupdate.setEnabled(iRequeteUpdate != null);
        final FormData fd_composite = new FormData();
        fd_composite.left = new FormAttachment(0, 3);
        fd_composite.top = new FormAttachment(list, 2);
        fd_composite.bottom = new FormAttachment(100, -2);
        btupdate.setLayoutData(fd_composite);
        btupdate.addSelectionListener(new SelectionCallBack(this, UPDATE));

        if (isCheck()) {
            btall = new Button(parents, SWT.NONE);
            btall.setText("Tous");
            btall.setSize(50, 20);
            final FormData fd_composite1 = new FormData();
            fd_composite1.left = new FormAttachment(btupdate, 10);
            fd_composite1.top = new FormAttachment(list, 2);
            fd_composite1.bottom = new FormAttachment(100, -2);
            btall.setLayoutData(fd_composite1);
            btall.addSelectionListener(new SelectionCallBack(this, SELECTALL));

            btaucun = new Button(parents, SWT.NONE);
            btaucun.setText("Aucun");
            btaucun.setSize(50, 20);
            final FormData fd_composite2 = new FormData();
            fd_composite2.left = new FormAttachment(btall, 10);
            fd_composite2.top = new FormAttachment(list, 2);
            fd_composite2.bottom = new FormAttachment(100, -2);
            btaucun.setLayoutData(fd_composite2);
            btaucun
                    .addSelectionListener(new SelectionCallBack(this,
                            SELECTNONE));
        }

        pgplus = new Button(parents, SWT.NONE);
        pgplus.setText("Page+");
        pgplus.setSize(50, 20);
        final FormData fd_composite1 = new FormData();
        fd_composite1.right = new FormAttachment(100, -3);
        fd_composite1.top = new FormAttachment(list, 2);
        fd_composite1.bottom = new FormAttachment(100, -2);
        pgplus.setLayoutData(fd_composite1);

        pagetext = new Text(parents, SWT.CENTER);
        // The initial text matches the format that page() writes in each mode.
        pagetext.setText(countPages ? "1/1" : "1");
        pagetext.setSize(50, 20);
        final FormData fd_composite2 = new FormData();
        fd_composite2.right = new FormAttachment(pgplus, -1);
        fd_composite2.width = 50;
        fd_composite2.top = new FormAttachment(list, 2);
        fd_composite2.bottom = new FormAttachment(100, -2);
        pagetext.setLayoutData(fd_composite2);

        pgplus.addSelectionListener(new SelectionCallBack(this, PAGEPLUS));

        pgmoins = new Button(parents, SWT.NONE);
        pgmoins.setText("Page-");
        pgmoins.setSize(50, 20);
        final FormData fd_composite3 = new FormData();
        fd_composite3.right = new FormAttachment(pagetext, -1);
        fd_composite3.top = new FormAttachment(list, 2);
        fd_composite3.bottom = new FormAttachment(100, -2);
        pgmoins.setLayoutData(fd_composite3);

        pgmoins.addSelectionListener(new SelectionCallBack(this, PAGEMOINS));

    }

    // #######################################################################
    // Call back
    // #######################################################################

    @Override
    public void callback(final int id) {
        // The superclass handles the id first and may leave the shell disposed, so nothing further
        // must touch the widgets in that case. The second check guards the title refresh in the
        // same way.
        super.callback(id);
        if (shell.isDisposed()) {
            return;
        }
        switch (id) {
        case PAGEPLUS:
            page(page + 1);
            break;
        case PAGEMOINS:
            page(page - 1);
            break;
        case UPDATE:
            // OK is switched off after a successful filter, because the table has just been
            // refilled and holds no selection; a later validation call turns it back on.
            if ((iRequeteUpdate != null) && iRequeteUpdate.update(rpp)) {
                updateRpp();
                btnOK.setEnabled(false);
            }
            ;
            break;
        case UPDATE_MENU:
            updateRppKeepPage();
            this.validation(Etat.VALID);
            break;

        case SELECTALL:
            selectAll(true);
            this.validation(Etat.VALID);
            break;
        // Clearing all checks sends FAUX, so when mode is true OK stays disabled until something
        // validates the dialog again.
        case SELECTNONE:
            selectAll(false);
            this.validation(Etat.FAUX);
            break;
        }
        if (shell.isDisposed()) {
            return;
        }
        updateTitre();
    }

    /**
     * Checks or unchecks every item on the current page only; outside check mode there is nothing
     * to tick.
     */
    private void selectAll(final boolean b) {
        if (list.getUseCheck()) {
            for (final TableItem ti : list.getItems()) {
                ti.setChecked(b);
            }
        } else {
            /* Hors mode check, rien a cocher */
            return;
        }
    }

    // #######################################################################
    // Gestion de page
    // #######################################################################

    private void page(final int pages) {
        // With counting, the request is clamped to [0, maxpage]: page(5) with maxpage 2 gives page
        // 2, the text "3/3" and Page+ disabled. Then the page is loaded.
        if (countPages) {
            page = pages;
            if (page <= 0) {
                page = 0;
            }
            if (page >= maxpage) {
                page = maxpage;
            }

            if (pgmoins != null) {
                pgmoins.setEnabled(page != 0);
            }
            if (pgplus != null) {
                pgplus.setEnabled(page != maxpage);
            }
            if (pagetext != null) {
                pagetext.setText(Integer.toString(page + 1) + "/"
                        + Integer.toString(maxpage + 1));
            }
            updateTable(true);
        } else {
            // Without counting, a negative request means reload the current page. Its rows are
            // fetched here and reused when non-empty; when it is empty, page 0 is fetched instead.
            if (page <= 0) {
                page = 0;
            }
            boolean updateLst = true;
            if (pages < 0) {
                lst = rpp.getList(page, nb_item_page);
                size = lst == null ? 0 : lst.size();
                if (size == 0) {
                    page = 0;
                } else {
                    updateLst = false;
                }
            } else {
                page = pages;
            }
            updateTable(updateLst);
            size = lst == null ? 0 : lst.size();
            // Without a total, a full page implies a next one. Page 0 returning 50 of 50 gives
            // maxpage 1 and enables Page+, while page 1 returning 20 gives maxpage 1 and disables
            // it.
            maxpage = page;
            if (size >= nb_item_page) {
                maxpage = page + 1;
            }

            if (pgmoins != null) {
                pgmoins.setEnabled(page != 0);
            }
            if (pgplus != null) {
                pgplus.setEnabled(page != maxpage);
            }
            if (pagetext != null) {
                pagetext.setText(Integer.toString(page + 1));
            }
        }
    }

    // #######################################################################
    // Gestion de ligne et table
    // #######################################################################

    private void renderTableColSize() {
        // Column index starts after the check column when there is one, matching the layout used
        // by updateTable.
        int c = list.getUseCheck() ? 1 : 0;
        for (final IFormat format : fligne) {
            final TableColumn tc = list.getColumn(c++);
            final int colSize = renderColTable.getColSize(format);
            if (colSize > 0) {
                tc.setWidth(colSize);
            } else {
                tc.pack();
            }
        }
    }

    /**
     * Applies the column renderer to one row; the background is set when bit 1 of the format's
     * flags is on, and the foreground when bit 2 is on and the colour is non-null.
     */
    public void renderTableColItem(final TableItem item, final ILigne<?> l) {
        if ((item == null) || (l == null)) {
            return;
        }
        int c = list.getUseCheck() ? 1 : 0;
        for (final IFormat format : fligne) {
            final int flags = renderColTable.getStyleFlags(format);
            if (flags < 0) {
                continue;
            }
            IRenderColTable.COLOR_STYLE colorStyle;
            if ((flags & IRenderColTable.BACKGROUND_STYLE) > 0) { 
                colorStyle = renderColTable.getBackgroundStyle(format, l);
                if (colorStyle != null) {
                    item.setBackground(c, getBackgroundColor(colorStyle));
                }
                }
            if ((flags & IRenderColTable.LINE_STYLE) > 0) { 
                colorStyle = renderColTable.getForegroundStyle(format, l);
                if (colorStyle != null) {
                    Color color = getForegroundColor(colorStyle);
                    if (color != null) { 
                    item.setForeground(c, color);
                }}
            }
            c++;
        }
    }

    /**
     * Maps each style to a fixed background; ORANGE, BLACK and WHITE fall to white.
     */
    private Color getBackgroundColor(final IRenderColTable.COLOR_STYLE colorStyle) {
    	RGB rgb = null;
		switch (colorStyle) {
		case GREEN:
			rgb = new RGB(128, 255, 0);
			break;
		case YELLOW:
			rgb = new RGB(255, 255, 128);
			break;
		case RED:
			rgb = new RGB(255, 55, 55);
			break;
		case BLUE:
			rgb = new RGB(55, 55, 255);
			break;
		default:
			rgb = new RGB(255, 255, 255);
			break;
		}
		return DialogUtil.getColor(rgb);
	}
    
    private Color getForegroundColor(final IRenderColTable.COLOR_STYLE colorStyle) {
    	// Styles without a case give null. renderTableColItem only applies a foreground when the
    	// returned colour is non-null.
    	RGB rgb = null;
		// YELLOW, ORANGE and BLACK leave the cell's existing foreground in place.
		switch (colorStyle) {
		case GREEN:
			rgb = new RGB(0, 128, 0);
			break;
		case RED:
			rgb = new RGB(255, 0, 0);
			break;
		case BLUE:
			rgb = new RGB(0, 0, 255);
			break;
		case WHITE:
			rgb = new RGB(255, 255, 255);
			break;
		default:
			return null;
		}
		return DialogUtil.getColor(rgb);
	}

    /**
     * Row styles that mark a row invalid append its item to lstInvalid, so this method needs
     * setIRenderLigneStyle to have run first.
     */
    public void renderTableItem(final TableItem item,
            final IRenderLigneStyle.LIGNE_STYLE style) {
        if (item == null) {
            return;
        }
        switch (style) {
        case NORMAL:
            break;
        case STRIKE_OUT:
            item.setFont(FontUtil.getFontArial8());
            break;
        case STRIKE_OUT_INVALID:
            item.setFont(FontUtil.getFontArial8());
            lstInvalid.add(item);
            break;
        case INVALID:
            item.setForeground(DialogUtil
                    .getColor(DialogUtil.ROUGE));
            lstInvalid.add(item);
            break;
        }
    }

    /**
     * The table is always emptied first, so when there is no query or no rows it ends up blank.
     * Passing false reuses lst as already fetched by page().
     */
    public void updateTable(final boolean updateLst) {
        if (list == null) {
            return;
        }
        list.removeAll();
        if (rpp == null) {
            return;
        }
        if (updateLst) {
            lst = rpp.getList(page, get_item_par_page());
        }
        if (lst == null) {
            return;
        }
        if (renderLigne != null) {
            lstInvalid.clear();
        }

        if (Console.DEBUG) {
            Console.printUI(lst.size());
            Console.printUI(lst.toStr());
        }
        // Remplit la table
        int count = 0;
        for (@SuppressWarnings("unchecked")
        final ILigne<?> l : lst.<ILigne<?>> getLignes()) {
            final ArrayList<String> tmp2 = new ArrayList<>();
            for (final IFormat fd : fligne) {
                tmp2.add(fd.format(l));
            }
            // Each row's tooltip is its toDataString(1, true) output, passed on together with
            // distinctToolTip.
            String tooltips = "";
            tooltips = l.toDataString(1, true);
            if (list.getUseCheck()) {
                list.addLigneItem(l, tmp2.toArray(new String[tmp2.size()]),
                        tooltips, distinctToolTip);
            } else {
                list.addItem(tmp2.toArray(new String[tmp2.size()]), tooltips,
                        distinctToolTip);
            }
            if ((renderLigne != null) || (renderColTable != null)) {
                // Rows are appended in order to a table that was just emptied, so the running
                // count is also the index of the item that was just added.
                final TableItem tbitem = list.getItem(count++);
                if (renderLigne != null) {
                    renderTableItem(tbitem, renderLigne.getStyle(l));
                }
                if (renderColTable != null) {
                    renderTableColItem(tbitem, l);
                }
            }
        }
        list.select(-1);
        // Pack les tables
        count = list.getUseCheck() ? 1 : 0;
        // Without a column renderer, every column is packed to its content; otherwise
        // renderTableColSize decides the widths.
        if (renderColTable == null) {
            for (final TableColumn tc : list.getColumns()) {
                tc.pack();
            }
        } else {
            renderTableColSize();
        }

    }

    // #######################################################################
    // Creation du bouton
    // #######################################################################

    @Override
    protected void createButtonsBar(final Composite p) {
        // OK is always created; Cancel only appears when mode is true and the extra button only
        // when one was set, so setMode and setExtraBTCallback must be called before the dialog
        // opens.
        createButtonOk(p);
        if (mode) {
            createButtonAnnuler(p);
        }
        if (extra != null) {
            createButtonExtra(p);
        }
        layoutButton();
    }

    /**
     * Creates the extra button with its configured label, stores it back into the callback object
     * and routes each click to extra.callback().
     */
    protected Button createButtonExtra(final Composite p) {
        extra.btextra = this.createButton(p, extra.btextraname);
        extra.btextra.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                extra.callback();
            }
        });
        return extra.btextra;
    }

    // #######################################################################
    // Suivis de validation
    // #######################################################################

    private boolean skipsel = false;

    /**
     * When true, validation enables OK regardless of rows, selection or validity.
     */
    public boolean skipSel() {
        return skipsel;
    }

    public void setSkipSel(final boolean skip) {
        skipsel = skip;
    }

    /**
     * sel starts as "the table has rows". With a row renderer outside check mode, it further
     * requires a selected row that is not in lstInvalid. For example, with mode true, FAUX and
     * rows present, OK is off; with mode false, OK is on whenever sel holds.
     */
    @Override
    public void validation(final Etat valid) {
        this.valide = valid;
        if ((btnOK != null) && !btnOK.isDisposed()) {
            {
                boolean sel = list.getCount() != 0;
                if ((renderLigne != null) && (!isCheck())) {
                    sel = (list.getSelectionCount() > 0)
                            && !lstInvalid.contains(list.getSelection()[0]);
                }
                btnOK.setEnabled(skipSel()
                        || (((valid == Etat.VALID) || !mode) && sel));
            }
        }

    };

    // #######################################################################
    // Action OK
    // #######################################################################

    public final int getSelectionItem() {
        return selectionItem;
    }

    /**
     * Index of the first selected row on the current page; it stays -1 unless a row was selected
     * when OK was pressed.
     */
    int selectionItem = -1;

    public final ILigne<?> getSelectionLigne() {
        return this.selection;
    }

    protected TableWidget getTableW() {
        return list;
    }

    protected Table<?> getList() {
        return lst;
    }

    public Table<?> getCheckSelection() {
        return tbCheckSelection;
    }

    /**
     * In check mode, builds a new local table with the current page's header and copies into it
     * the line of each row reported by getListSelection. Separately, the first selected index
     * picks the selection from lst. Both of these read only the page on screen.
     */
    @Override
    public void okPressed() {
        if (list.getUseCheck()) {
            @SuppressWarnings("unchecked")
            final Table<ILigne<?>> tsel = new TableLocal<>(lst.copieEntete());
            for (final ILigne<?> l : list.getListSelection()) {
                tsel.createLine(l.getLigne());
            }
            tbCheckSelection = tsel;
        }
        if (list.getSelectionCount() > 0) {
            selectionItem = list.getSelectionIndices()[0];
            selection = lst.getLignes(selectionItem);
        }
        super.okPressed();
    }

    /**
     * Stores a copy, so later changes to the caller's array do not change the headers.
     */
    public void setTableName(final String[] names) {
        tablename = names.clone();
    }

    public void setMode(final boolean b) {
        mode = b;
    }

    /**
     * Must come before the dialog opens; both the table style and the presence of the Tous and
     * Aucun buttons are decided in createContents.
     */
    public void setCheck(final boolean b) {
        table_style = b ? TABLE_STYLE_CHECK : TABLE_STYLE;
    }

    public boolean isCheck() {
        return (table_style == TABLE_STYLE_CHECK) ? true : false;

    }

}
