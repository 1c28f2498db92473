/*
 * Builds a grid of symbols inside a command's own movie clip from the command's properties and a
 * URL data source. The data table's first row holds column names and every later row supplies the
 * values for one cell in row-major order. Each cell's symbol is copied and processed with a
 * context holding that row's values, then optional label cells are added along the top and left.
 * Every symbol is scaled to fit an equal-sized slot and offset by the alignment settings. A
 * bevelled border grid and a white background mask finish the table. Helper methods read fields
 * that doCommand sets first, and API objects are collected in objects so they can be released
 * together.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Color;
import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.FillStyle;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.LineStyle;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Shape;
import com.lanvadex.generator.app.CacheManager;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.app.UrlDataSource;
import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.utils.PropertyParser;
import com.lanvadex.generator.utils.Tokenizer;

import java.io.File;
import java.util.Properties;

/*
 * Table command.  Responsible for creating a Flash table, creating 
 * cells for each table element, resizing elements as appropriate,
 * and positioning table elements appropriately.  Also
 * responsible for error messages and fixing incomplete data.  
*/

public class TableCommand extends GenericCommand {

    // Sizing modes
    //
    private static final int PROPORTIONAL = 1;
    /**
     * Cells keep the symbol's own size, a scale of 1 on both axes.
     */
    private static final int FIXED = 2;
    /**
     * Cells use one uniform scale taken from sizeScale (or labelSizeScale for labels).
     */
    private static final int SPECIFIED = 3;
    // Scale relative to the symbol width (never selected by readSizing)
    private static final int SCALE_TO_WIDTH = 4;

    // Cells fill at most 1/1.1 of their slot
    private static final double tableFillPercent = 1.1;

    // Objects manipulated by this command
    //
    GenVector objects; 
    /**
     * Used to expand property values and as the parent of every per-cell context; set at the start
     * of each doCommand call.
     */
    Context baseContext;
    Properties properties;
    /**
     * Row 0 holds the column names. Row k (k >= 1) holds the values for data cell k-1, counted row
     * by row over the data columns.
     */
    String [][] dataTable;
    FlashEnvironment environment;
    Script movieScript;

    // Cell sizing parameters
    //
    private int sizeMode = PROPORTIONAL;
    /**
     * Holds a multiplier in SPECIFIED mode, but a target width in drawing units in SCALE_TO_WIDTH
     * mode, where the x scale becomes sizeScale divided by the symbol width.
     */
    private float sizeScale = 1.0f;

    // Label sizing parameters
    //
    private int labelSizeMode = PROPORTIONAL;
    /**
     * Copies of sizeMode and sizeScale taken after readSizing has parsed the labelsizing
     * parameter.
     */
    private float labelSizeScale = 1.0f;

    /**
     * Runs in stages: read parameters, load the data and any label symbols, derive the row and
     * column counts, create and process the cell symbols, then place them in the command clip with
     * the border and mask. Errors that leave no usable table log a message and return early. Any
     * GeneratorApiException raised by the API ends the build with ErrorCreatingTable.
     */
    public void doCommand(FlashEnvironment environment, Script movieScript, Context baseContext, int commandID, Properties properties) throws FlashCommandException {
        this.movieScript = movieScript;
        this.environment = environment;
        this.baseContext = baseContext;
        this.properties = properties;
        objects = new GenVector(16);
        try {
            // The command's own clip receives the border and every cell, so without it there is
            // nowhere to draw and the command aborts.
            Script tableSymbol = (Script)objects.add(this.movieScript.getCommandScript(commandID));
            if (tableSymbol == null) throw new FlashCommandException("movie clip missing"); 

            // Read through property(), so context variables in the value are expanded. An empty
            // value skips loading data further down.
            String  dataSource     = this.property("datasource");
            //
            // Get all the parameters.
            //
            PropertyParser params = new PropertyParser(getClass().getName(), environment, baseContext, properties);
            //
            // Which sizing options?
            //
            this.readSizing(params, "labelsizing");
            // readSizing writes the shared sizeMode and sizeScale fields. The label results must
            // be copied out here, before the second call for "sizing" overwrites them.
            labelSizeMode = this.sizeMode;
            labelSizeScale = this.sizeScale;
            this.readSizing(params, "sizing");
            boolean
                autoSizing = this.property("sizing").equalsIgnoreCase(getResourceString(environment, "auto")),
                autoLabelSizing = this.property("labelsizing").equalsIgnoreCase(getResourceString(environment, "auto"));
            // Stored as the lower-case literal and later compared against the resource string for
            // left, right, top or bottom. An unknown value logs alignErr and behaves like the
            // default, center.
            String halignText = null;
            if (params.HasParam("halign")) {
                if (params.ParamEquals("halign", "left"))
                    halignText = "left";
                else if (params.ParamEquals("halign","right"))
                    halignText = "right";
                else if (params.ParamEquals("halign","center"))
                    halignText = "center";
                else {
                    halignText = "center";
                    logError(environment, "alignErr", params.GetStringParam("halign"));
                }
            } else {
                // Default is center
                halignText = "center";
            }
            // Same rules as halign: top, bottom or center, and anything unrecognised logs alignErr
            // and centers.
            String valignText = null;
            if (params.HasParam("valign")) {
                if (params.ParamEquals("valign", "top"))
                    valignText = "top";
                else if (params.ParamEquals("valign","bottom"))
                    valignText = "bottom";
                else if (params.ParamEquals("valign","center"))
                    valignText = "center";
                else {
                    valignText = "center";
                    logError(environment, "alignErr", params.GetStringParam("valign"));
                }
            } else {
                // Default is center
                valignText = "center";
            }
            // Accepts on or off, or an integer where 0 turns borders off. Text that is neither a
            // keyword nor a number logs borderErr and leaves borders on.
            boolean drawBorders = true;
            if (params.HasParam("borders")) {
                if (params.ParamEquals("borders", "on"))
                    drawBorders = true;
                else if (params.ParamEquals("borders","off"))
                    drawBorders = false;
                else {
                    int border = params.GetIntParam("borders", 1);
                    if (params.Suceeded()) {
                        if (border == 0)
                            drawBorders = false;
                        else
                            drawBorders = true;
                    } else {
                        logError(environment, "borderErr", params.GetStringParam("borders"));
                    }
                }
            }
            // The color is only checked here by asking Color for its RGB value. The string itself
            // is kept and parsed again when the border shape is drawn; an invalid color logs
            // colorErr and falls back to black.
            String borderColor = null;
            if (params.HasParam("bordercolor")) {
                borderColor = params.GetStringParam("bordercolor");
                try {
                    // Check for color correctness
                    Color.getRGBValue(borderColor);
                } catch(GeneratorApiException e) {
                    logError(environment, "colorErr", params.GetStringParam("bordercolor"));
                    borderColor = "black";
                }
            } else {
                // Default is black
                borderColor = "black";
            }
            // Defaults to 20 units. A zero or negative value turns borders off entirely.
            int borderThickness = 20;
            if (params.HasParam("borderthickness")) {
                borderThickness = params.GetIntParam("borderthickness", 20);
                if (borderThickness <= 0) {
                    drawBorders = false;
                }
            }
            // Zeroing the thickness when borders are off lets the slot arithmetic below subtract
            // no border space.
            if (drawBorders == false) borderThickness = 0;
            //
            // Extract the table dimension properties.
            //
            int rows = this.intProperty("rows", 0);
            int cols = this.intProperty("cols", 0);
            // A row count of 0 is allowed and means "derive the rows from the data" further down.
            // Columns must be positive because cols is a divisor when rows are derived and when
            // cell widths are computed.
            if (rows < 0) {
                logError(environment, "RowFormatError", "");
                objects.release();
                return;
            }
            if (cols <= 0) {
                logError(environment, "ColFormatError", "");
                objects.release();
                return;
            }
            //
            // Extract the two label arrays.
            //
            String colLabelProperty = this.property("clabels");
            String rowLabelProperty = this.property("rlabels");
            // An empty property tokenizes to a zero-length array, which switches that label row or
            // column off.
            String [] colLabels = this.tokenize(colLabelProperty);
            String [] rowLabels = this.tokenize(rowLabelProperty);
            boolean
                useColLabels = colLabels.length != 0,
                useRowLabels = rowLabels.length != 0,
                useLabels = useColLabels || useRowLabels;
            //
            // Which label font?  Note this is combined with a string constant.
            // If you change one you will have to probably change the other.
            //
            String labelName = "tableLabel";
            // Picks label clip tableLabel1, 2 or 3 by matching the resource strings for Arial,
            // Times and Courier. Anything else uses tableLabel1 and logs labelFormatErr only when
            // the parameter was actually given.
            String labelFormat = this.property("labelformat");
            if (labelFormat.equalsIgnoreCase(getResourceString(environment, "Arial")))
                labelName += "1";
            else if (labelFormat.equalsIgnoreCase(getResourceString(environment, "Times")))
                    labelName += "2";
            else if (labelFormat.equalsIgnoreCase(getResourceString(environment, "Courier")))
                    labelName += "3";
            else {
                labelName += "1";
                if (params.HasParam("labelformat"))
                    logError(environment, "labelFormatErr", params.GetStringParam("labelformat"));
            }
            //
            // Some consistency checks.
            //
            if (colLabels.length != 0 && useColLabels == false)
                logError(environment, "ColLabelCountError",
                         (new Integer(cols)).toString() + " != " + (new Integer(colLabels.length)).toString());
            if (rowLabels.length != 0 && useRowLabels == false)
                logError(environment, "RowLabelCountError",
                         (new Integer(rows)).toString() + " != " + (new Integer(rowLabels.length)).toString());
            //
            // Get the media file, containing the label clips.
            //
            String filename = this.properties.getProperty("mediafile", "");
            // The media file name is expanded through the base context like the other properties.
            filename = this.baseContext.apply(filename);
            File file = null;
            Script labelScript = null;
            Script colLabelScript = null;
            Script rowLabelScript = null;
            if (useLabels) {
                if (filename != null && filename != "") {
                    // When Mac.getMac returns an object, the name is first converted with
                    // makeJavaPretty. If that path is not an existing file, it is retried without
                    // its first character.
                    Mac macintosh = Mac.getMac();
                    if (macintosh != null) {
                        String temp = macintosh.makeJavaPretty(filename);
                        file = new File(temp);
                        if (!file.exists() || !file.isFile()) {
                            file = new File(temp.substring(1));
                        }
                    } else {
                        file = new File(filename);
                    }
                }
                if (file != null) {
                    // Relative media paths are resolved against the environment's directory, not
                    // the process working directory.
                    if (file.isAbsolute() == false) {
                        file = new File(this.environment.getDirectory(), file.getPath());
                    }
                    if (file.exists() && file.isFile()) {
                        labelScript = (Script)objects.add(new Script());
                        boolean previewMode = this.environment.getPreviewMode();
                        // The second argument of setFile is true only outside preview mode.
                        labelScript.setFile(file.getPath(), previewMode == false);
                    } else {
                        logError(environment, "MediaFileError", filename);
                    }
                }
                // With no media file, or one that failed to load, the environment's default
                // symbols supply the label clips.
                if (labelScript == null) {
                    labelScript = this.environment.loadDefaultSymbols();
                    if (labelScript != null) objects.add(labelScript);
                }
                if (labelScript != null) {
                    // External fonts used by the label symbols are loaded through the cache
                    // manager, when the environment has one, before any label is processed.
                    CacheManager cacheManager = this.environment.getCacheManager();
                    if (cacheManager != null)
                        cacheManager.loadExternalFonts(this.environment, labelScript);
                    if (useRowLabels) {
                        // Looks the label clip up in the label script first, then in the
                        // environment template (see findScriptIn).
                        rowLabelScript = this.findScriptIn(labelScript, labelName);
                        if (rowLabelScript == null) {
                            // When a media file was named but lacks the font-specific clip,
                            // tableLabel1 is tried. labelName is reassigned here, so the
                            // column-label lookup below also asks for tableLabel1.
                            if (filename != null && filename != "") {
                                // TODO:  This won't work unless the labelName corresponds to the 
                                // local label scripts
                                labelName = "tableLabel1";
                                rowLabelScript = this.findScriptIn(labelScript, labelName);
                            }
                            if (rowLabelScript == null) {
                                // With no usable clip the whole label column is dropped, so no
                                // extra column is added to the grid.
                                useRowLabels = false;
                                logError(this.environment, "MediaFileError", "");
                            }
                        }
                    }
                    if (useColLabels) {
                        // Same lookup as for rows, but this fallback uses the literal name and
                        // leaves labelName unchanged.
                        colLabelScript = this.findScriptIn(labelScript, labelName);
                        if (colLabelScript == null) {
                            if (filename != null && filename != "")  {
                                // TODO:  This won't work unless the labelName corresponds to the 
                                // local label scripts
                                colLabelScript = this.findScriptIn(labelScript, "tableLabel1");
                            }
                            if (colLabelScript == null) {
                                useColLabels = false;
                                logError(this.environment, "MediaFileError", "");
                            }
                        }
                    }
                }
            }
            // Get the default dimensions
            boolean setMask = true;
            // The command's rectangle is the table area. Its width and height are split into
            // slots, and the same rectangle bounds the border and the white mask.
            Rect commandRect = (Rect)this.objects.add(this.movieScript.getCommandRect(commandID));
            int commandX = commandRect.getXMin();
            int commandY = commandRect.getYMin();
            int xMax = commandRect.getXMax();
            int yMax = commandRect.getYMax();
            float tableWidth = xMax - commandX;
            float tableHeight = yMax - commandY;
            String tableName = this.property("instancename");
            //
            // Extract the data source.
            //
            UrlDataSource urlSource = new UrlDataSource();
            urlSource.setEnvironment(this.environment);
            if (dataSource != "")
                this.dataTable = urlSource.getData(dataSource);                
            // A "clip" column names each cell's symbol per row. defsym is consulted only when
            // there is no such column, and then one symbol is used for every cell.
            int clipColumn = this.columnIndex("clip");
            Script defaultSymbol = null;
            String defaultName = this.property("defsym");
            if (defaultName.length() > 0) {
                if (clipColumn < 0) {
                    defaultSymbol = this.findScript(defaultName);
                }
            }
            // With neither a clip column nor a default symbol, no cell can get a symbol, so the
            // command stops.
            if (clipColumn == -1 && defaultSymbol == null) {
                logError(environment, "DataSourceError", "");
                objects.release();
                return;
            }
            // Optional column giving instance names to the placed cells. It stays -1 when absent.
            int instanceColumn = this.columnIndex("instancename");
            if (dataTable == null && defaultSymbol == null) {
                logError(this.environment, "DataSourceError", dataSource);
                return;
            }
            boolean sizeMatches = true;
            // length - 1 because row 0 is the header. Example: a header plus 10 data rows, rows 0
            // and cols 3 gives rows = 10 / 3 = 3, leaving the last data row unused. With rows 5 it
            // warns of insufficient data and also drops to 3. With rows 2 it warns of extra data
            // and uses only the first 6 rows.
            if (this.dataTable != null) sizeMatches = (rows * cols == (this.dataTable.length - 1));  
            if (sizeMatches == false)  {
                // Wrong table size
                if (rows == 0) {
                    // Set the number of rows
                    rows = (this.dataTable.length - 1) / cols;
                    if (rows <= 0) {
                        logError(this.environment, "DataSourceError", "");
                        this.objects.release();
                        return;
                    }
                } else {
                    // Limit the data to the first portion of the array
                    if ((rows * cols) > (this.dataTable.length - 1)) {
                        logWarning(this.environment, "insufficientData", dataSource);
                        rows = (this.dataTable.length - 1) / cols;
                    } else {
                        logWarning(this.environment, "extraData", dataSource);
                    }
                    if (rows <= 0) {
                        logError(this.environment, "RowFormatError", "");
                        this.objects.release();
                        return;
                    }
                }
            }
            // srcRows and srcCols keep the data-only size for indexing the data table. rows and
            // cols then grow by one for a label row or column, which occupies index 0.
            int srcRows = rows;
            if (useColLabels) rows += 1;
            int srcCols = cols;
            if (useRowLabels) cols += 1;
            // Adjust the border thickness
            if (drawBorders) {
                // Make sure we have the proper border thickness
                int cellDim = (rows > cols) ? rows + 1 : cols + 1;
                int maxCellDim = (int)((rows > cols) ? tableHeight : tableWidth) - (cellDim * 40);
                maxCellDim = maxCellDim / (cellDim + 1);
                if (borderThickness > maxCellDim) borderThickness = maxCellDim;
            } else borderThickness = 0;
            //
            // Precompute the width and height arrays.
            //
            int [] rowHeight  = new int[rows];
            int [] colWidth   = new int[cols];
            // Every slot gets an equal share of the space left after cols + 1 borders. Example:
            // width 2000, 4 columns, thickness 20 gives (2000 - 100) / 4 = 475 per column.
            int fixedCellWidth = (int)((tableWidth - (cols + 1) * borderThickness) / cols);
            int fixedCellHeight = (int)((tableHeight - (rows + 1) * borderThickness) / rows);
            for (int ii = 0; ii < rows; ii++)
                rowHeight[ii] = fixedCellHeight;
            for (int ii = 0; ii < cols; ii++)
                colWidth[ii] = fixedCellWidth;
            //
            // Create all the cells.
            //
            Script [][] cellSymbols = new Script[rows][cols];

            // ii counts from 1 so it indexes the matching data row directly, skipping the header.
            int tableCount = srcRows * srcCols;
            for (int ii = 1; ii <= tableCount; ii++) {
                // Row-major split of the data index, then shifted past any label row or column.
                // Example: srcCols 3 and ii 5 give data cell [1][1], or slot [2][2] when both
                // label kinds are used.
                int row = (ii - 1) / srcCols;
                int col = (ii - 1) - (row * srcCols);
                if (useColLabels) row += 1;
                if (useRowLabels) col += 1;
                // Each cell gets a fresh context whose parent is the base context, filled with
                // header-name to cell-value pairs. The processed symbol therefore sees that row's
                // fields, and the context is released as soon as processing is done.
                Context localContext = (Context)this.objects.add(new Context());
                localContext.setParent(baseContext);
                if (this.dataTable != null) {
                    for (int jj = 0; jj < this.dataTable[ii].length; jj++)
                        localContext.setValue(this.dataTable[0][jj], this.dataTable[ii][jj]);
                }
                // When there is no default symbol, the clip column check above guarantees
                // clipColumn is valid and the data table is loaded.
                if (defaultSymbol == null)
                    cellSymbols[row][col] = this.findScript(this.dataTable[ii][clipColumn]);
                else
                    cellSymbols[row][col] = defaultSymbol;
                if (cellSymbols[row][col] != null) {
                    // Copying gives each cell its own processed instance, so processing one cell's
                    // values does not alter the shared source symbol.
                    cellSymbols[row][col] = (Script)objects.add(cellSymbols[row][col].copyScript());
                    this.environment.processScript(cellSymbols[row][col], localContext);
                } else {
                    // The slot stays null, and the placement loop skips null slots.
                    logError(this.environment, "UnableToFindSymbol", this.dataTable[ii][clipColumn]);
                }
                objects.release(localContext);
            }
            //
            // Create all the column labels.
            //
            if (useColLabels) {
                // Column labels go in row 0, after the row-label column if there is one. The loop
                // stops when either the columns or the labels run out, so extra labels are ignored
                // and missing ones leave empty slots.
                int col = 0, jj = 0;
                if (useRowLabels) col = 1;
                for ( ; col < cols && jj < colLabels.length; col++) {
                    Context localContext = (Context)this.objects.add(new Context());
                    localContext.setParent(baseContext);
                    cellSymbols[0][col] = colLabelScript;
                    localContext.setValue("label", colLabels[jj]);
                    jj++;
                    if (cellSymbols[0][col] != null) {
                        cellSymbols[0][col] = (Script)objects.add(cellSymbols[0][col].copyScript());
                        this.environment.processScript(cellSymbols[0][col], localContext);
                    } else {
                        logError(this.environment, "UnableToFindSymbol", "label");
                    }
                    objects.release(localContext);
                }                    
            }
            //
            // Create all the row labels.
            //
            if (useRowLabels) {
                // Row labels fill column 0 below the label row. The corner slot [0][0] is never
                // filled, so nothing is placed there when both label kinds are used.
                int row = 0, jj = 0;
                if (useColLabels) row = 1;
                for ( ; row < rows && jj < rowLabels.length; row++) {
                    Context localContext = (Context)this.objects.add(new Context());
                    localContext.setParent(baseContext);
                    cellSymbols[row][0] = rowLabelScript;
                    localContext.setValue("label", rowLabels[jj]);
                    jj++;
                    if (cellSymbols[row][0] != null) {
                        cellSymbols[row][0] = (Script)objects.add(cellSymbols[row][0].copyScript());
                        this.environment.processScript(cellSymbols[row][0], localContext);
                    } else {
                        logError(this.environment, "UnableToFindSymbol", "label");
                    }
                    objects.release(localContext);
                }                    
            }
            // The table contents go into the command's symbol.
            Script tableSprite = tableSymbol;
            // The command's frame count is passed to every shape and object inserted into the clip
            // below.
            int delay = this.movieScript.getCommandFrameCount(commandID);
            // Create the outline for the table
            if (drawBorders) {
                // The border is one shape covering the whole rectangle, inserted before the cells
                // at an identity matrix.
                Shape border = makeBorderShape(commandRect, rows, cols, borderColor, borderThickness);
                Matrix matrix = (Matrix)objects.add(new Matrix());
                tableSprite.insertShape(border, 0, 0, matrix, delay, matrix);
            }
            // Build a symbol and add it to the table sprite
            int x = 0, y = borderThickness;
            int xMin = 0, yMin = 0;
            for (int i = 0; i < rows; i++) {
                x = borderThickness;
                for (int j = 0; j < cols; j++) {
                    if (cellSymbols[i][j] != null) {
                        Matrix matrix = (Matrix)objects.add(new Matrix());
                        Rect symbolRect = cellSymbols[i][j].getBounds();
                        float yTop = symbolRect.getYMin();
                        float yBottom  = symbolRect.getYMax();
                        // Fits the symbol into its slot, leaving a margin through
                        // tableFillPercent, and keeps the aspect ratio by using the smaller axis
                        // scale for both. Example: row height 200 with symbol height 100 gives 200
                        // / 110 ≈ 1.82. Column width 475 with symbol width 300 gives 475 / 330 ≈
                        // 1.44, so both become 1.44.
                        float scale = (float)rowHeight[i] / (float)(tableFillPercent * (yBottom - yTop));
                        float xLeft = symbolRect.getXMin();
                        float xRight = symbolRect.getXMax();
                        float xScale = (float)colWidth[j] / (float)(tableFillPercent * (xRight - xLeft));
                        if (xScale < scale)
                            scale = xScale;
                        else
                            xScale = scale;
                        // Scale for labels
                        boolean isLabel = (j == 0 && useRowLabels) || (i == 0 && useColLabels);
						if (isLabel) {
                            switch(this.labelSizeMode) {
						        // Scales the symbol so its width becomes labelSizeScale units. A
						        // near-zero width falls back to scale 1 to avoid dividing by it.
						        case SCALE_TO_WIDTH:
                                    float width = (xRight - xLeft);
                                    if (width > 0.001)
                                        xScale = labelSizeScale / width;
                                    else
                                        xScale = 1.0f;
                                    scale = xScale;
                                    break;
                                case FIXED:
                                    xScale = 1.0f;
                                    scale = 1.0f;
                                    break;
                                case SPECIFIED:
                                    xScale = labelSizeScale;
                                    scale = labelSizeScale;
                                    break;
                                default:
                                    // Nothing
                                    break;
                            }
                            matrix.setXScale(xScale);
                            matrix.setYScale(scale);
                        } else {
                            switch(this.sizeMode) {
						        // Same modes as for labels, driven by the cell sizing parameters.
						        case SCALE_TO_WIDTH:
                                    float width = (xRight - xLeft);
                                    if (width > 0.001)
                                        xScale = this.sizeScale / width;
                                    else
                                        xScale = 1.0f;
                                    scale = xScale;
                                    break;
                                case FIXED:
                                    xScale = 1.0f;
                                    scale = 1.0f;
                                    break;
                                case SPECIFIED:
                                    xScale = this.sizeScale;
                                    scale = this.sizeScale;
                                    break;
                                default:
                                    // Nothing
                                    break;
                            }
                            matrix.setXScale(xScale);
                            matrix.setYScale(scale);
                        }
                        // Labels ignore halign and valign and are always centered. "left" puts the
                        // scaled left edge at the slot's left, "right" puts the scaled right edge
                        // at the slot's right. Centering subtracts the scaled symbol centre from
                        // the slot centre. Example: x 20, width 475, xLeft -50, xRight 250, xScale
                        // 1.44 gives 20 + 237 - 144 = 113.
                        if (isLabel == false && halignText.equalsIgnoreCase(getResourceString(environment, "left")))
                            xMin = (int)(commandX + x - (int)xLeft * xScale);
                        else if (isLabel == false && halignText.equalsIgnoreCase(getResourceString(environment, "right")))
                            xMin = commandX + x + colWidth[j] - (int)(xRight * xScale);
                        else    
                            xMin = (int)(commandX + x + (colWidth[j] / 2) - (0.5 * (xLeft + xRight) * xScale));
                        // Vertical placement mirrors the horizontal rules, using the symbol's top
                        // and bottom bounds and the row height.
                        if (isLabel == false && valignText.equalsIgnoreCase(getResourceString(environment, "top")))
                            yMin = commandY + y - (int)(yTop * scale);
                        else if (isLabel == false && valignText.equalsIgnoreCase(getResourceString(environment, "bottom")))
                            yMin = commandY + y + rowHeight[i] - (int)(yBottom * scale);
                        else
                            yMin = (int)(commandY + y + (rowHeight[i] / 2) - (0.5 * (yTop + yBottom) * scale));
                        matrix.setXOffset(xMin);
                        matrix.setYOffset(yMin);
						// Find the instance name (if one is necessary)
						String instanceName = null;
						// Maps the slot back to its data row by undoing the label offsets and
						// inverting the row-major index. Example: srcCols 3 and slot [2][2] with
						// both labels give source [1][1], so cellIndex is 5. Label slots come out
						// negative and get no name.
						if (instanceColumn != -1) {
							int src_i = i;
							int src_j = j;
							if (useRowLabels) src_j--;
							if (useColLabels) src_i--;
							if (src_i >= 0 && src_j >= 0) {
								int cellIndex = (src_i * srcCols) + src_j + 1;
								instanceName = this.dataTable[cellIndex][instanceColumn];
							}
						}
						
                        tableSprite.insertObject(cellSymbols[i][j], 0, 0, matrix, delay, matrix, null, instanceName);
                    }
                    // x advances even past empty slots, so the remaining cells stay aligned to the
                    // grid.
                    x += colWidth[j] + borderThickness;
                }
                y += rowHeight[i] + borderThickness;
            }
            // Make sure the background is white
            if (setMask)
                this.movieScript.setCommandMask(commandID, makeBackgroundShape(commandRect));
            // Name the table
            try {
                if (tableName != null) {
                    this.movieScript.setCommandLabel(commandID, tableName);
                }
            } catch(GeneratorApiException e) {
                // A failure to name the table is logged, but the table already built is kept.
                logError(this.environment, "UnableToSetInstanceName", tableName);
            }
        } catch(GeneratorApiException e) {
            // Any API failure during the build lands here. The objects created so far are then
            // released by the call that follows.
            logError(this.environment, "ErrorCreatingTable", null);
        }
        objects.release();
    }

    /**
     * Looks the name up in the given script first and falls back to the environment's template.
     * Each lookup result is passed through objects.add.
     */
    private Script findScriptIn(Script host, String name) { 
        Script labelScript = (Script)this.objects.add(host.findScript(name));
        if (labelScript == null) 
            labelScript = (Script)this.objects.add(this.environment.getTemplate().findScript(name));
        return labelScript;
    }

    /**
     * Like findScriptIn but searches the movie script itself. Used for the default symbol and for
     * each cell's clip.
     */
    private Script findScript(String name) { 
        Script foundSymbol = (Script)this.objects.add(this.movieScript.findScript(name));
        if (foundSymbol == null) 
            foundSymbol = (Script)this.objects.add(this.environment.getTemplate().findScript(name));
        return foundSymbol;
    }

    /**
     * Builds two shapes: one in the border color and a shadow in the reduced color from
     * Color.getReducedColor. The outer frame draws its bottom and right edges in the border color
     * and its top and left in the shadow. Inside each cell the left and top edges use the border
     * color and the right and bottom use the shadow, giving a bevel. The shadow is appended to the
     * result at the end, and any API failure returns null.
     */
    private Shape makeBorderShape(Rect outlineRect, int numRows, int numColumns, String borderColor, int borderThickness) {
        Shape result = null, shadow;
        try {

            /* create border shape */
            result = (Shape)this.objects.add(new Shape());

            /* setup right and bottom edges */
            Color lineColor = (Color)this.objects.add(new Color());
            lineColor.setRGBValue(borderColor);
            LineStyle rline = (LineStyle)this.objects.add(new LineStyle());
            // The stroke width is 20 or 25 depending only on whether the thickness exceeds 20.
            rline.setWidth((borderThickness <= 20) ? 20 : 25);
            rline.setColor(lineColor);
            result.setLineStyle(rline);

            /* make shadow shape */
            shadow = (Shape)this.objects.add(new Shape());

            /* setup left and top edges */
            int sc = Color.getReducedColor(Color.getRGBValue(borderColor));
            Color shadowColor = (Color)this.objects.add(new Color());
            shadowColor.setRgb(sc);
            LineStyle mline = (LineStyle)this.objects.add(new LineStyle());
            mline.setWidth((borderThickness <= 20) ? 20 : 25);
            mline.setColor(shadowColor);
            shadow.setLineStyle(mline);

            /* draw border outline */
            int xMin = outlineRect.getXMin();
            int yMin = outlineRect.getYMin();
            int xMax = outlineRect.getXMax();
            int yMax = outlineRect.getYMax();
            int pos, len;
            
            /* inset edges by a fixed amount */
            pos = borderThickness;
            // The outer frame is inset 15 units on every side of the command rectangle.
            xMin += 15;
            xMax -= 15;
            yMin += 15;
            yMax -= 15;
            float width_f = (float)(xMax - xMin);
            float height_f = (float)(yMax - yMin);

            /* draw edges */
            len = borderThickness >> 1;
            result.moveTo(xMin, yMax);
            result.lineTo(xMax, yMax);
            result.lineTo(xMax, yMin);
            shadow.moveTo(xMax, yMin);
            shadow.lineTo(xMin, yMin);
            shadow.lineTo(xMin, yMax);

            /* draw vertical edges */
            int y0, y1, x, x0, x1, y;
            // Equal column and row spacing truncated to whole units. Example: an inset width of
            // 1970 over 4 columns gives dx 492.
            int dx = (int)(width_f / numColumns);
            int dy = (int)(height_f / numRows);
            x0 = xMin;
            for (int xx = 0; xx < numColumns; xx++) {
                y0 = yMin;
                x = (xx == 0) ? x0 + (2 * len) : x0 + len;
                y0 = yMin;
                pos = x0 + dx;
                x1 = (xx == numColumns - 1) ? pos - (2 * len) : pos - len;
                for (int yy = 0; yy < numRows; yy++) {
                    int yStart = (yy == 0) ? y0 + (2 * len) : y0 + len;
                    y1 = y0 + dy;
                    y1 = (yy == numRows - 1) ? y1 - (2 * len) : y1 - len;
                    result.moveTo(x, yStart);
                    result.lineTo(x, y1);
                    shadow.moveTo(x1, yStart);
                    shadow.lineTo(x1, y1);
                    y0 += dy;
                }
                x0 += dx;
            }

            /* draw horizontal edges */
            y0 = yMin;
            for (int yy = 0; yy < numRows; yy++) {
                x0 = xMin;
                y = (yy == 0 ) ? y0 + (2 * len) : y0 + len;
                pos = y0 + dy;
                y1 = (yy == numRows - 1) ? pos - (2 * len) : pos - len;
                for (int xx = 0; xx < numColumns; xx++) {
                    int xStart = (xx == 0) ? x0 + (2 * len) : x0 + len;
                    x1 = x0 + dx;
                    x1 = (xx == numColumns - 1) ? x1 - (2 * len) : x1 - len;
                    result.moveTo(xStart, y);
                    result.lineTo(x1, y);
                    shadow.moveTo(xStart, y1);
                    shadow.lineTo(x1, y1);
                    x0 += dx;
                }
                y0 += dy;
            }

            result.append(shadow);
        } catch(GeneratorApiException e) {
            result = null;
        }
        return result;
    }

    /**
     * Matches the header row case-insensitively and returns the first matching index, or -1 when
     * there is no data or no match.
     */
    private int columnIndex(String colName) {
        if (this.dataTable == null) return -1;
        for (int ii = 0; ii < this.dataTable[0].length; ii++) {
            if (this.dataTable[0][ii].equalsIgnoreCase(colName)) return ii;
        }
        return -1;
    }

    /**
     * "default" in any case, or text that does not parse as an integer, yields defValue.
     */
    int parseIntOrDefault(String numText, int defValue) {
        int result = defValue;
        if (numText.equalsIgnoreCase("default") == false)
            try {
                result = (new Integer(numText)).intValue();
            } catch(NumberFormatException e) {
            }
        return result;
    }

    /**
     * Reads through property(), so context variables are expanded before parsing.
     */
    private int intProperty(String name, int defValue) {
        return this.parseIntOrDefault(this.property(name), defValue);
    }

    /**
     * A rectangle matching the command area, filled white on one side and outlined in white, used
     * as the command's mask. The path closes by returning to its starting corner, and an API
     * failure returns null.
     */
    private Shape makeBackgroundShape(Rect outlineRect) {
        Shape result = null;
        try {
            FillStyle noFill = (FillStyle)this.objects.add(new FillStyle()),
            fill = (FillStyle)this.objects.add(new FillStyle());
            Color white = (Color)this.objects.add(new Color());
            white.setRgb(0xffffff);
            fill.setColor(white);
            LineStyle line = (LineStyle)this.objects.add(new LineStyle());
            line.setWidth(1);
            line.setColor(white);
            result = (Shape)this.objects.add(new Shape());
            // White fill on one side, no fill on the other
            result.setFillStyle(fill, noFill);
            // The outline is white as well
            result.setLineStyle(line);
            result.moveTo(outlineRect.getXMin(), outlineRect.getYMin());
            result.lineTo(outlineRect.getXMax(), outlineRect.getYMin());
            result.lineTo(outlineRect.getXMax(), outlineRect.getYMax());
            result.lineTo(outlineRect.getXMin(), outlineRect.getYMax());
            result.lineTo(outlineRect.getXMin(), outlineRect.getYMin());
        } catch(GeneratorApiException e) {
            result = null;
        }
        return result;
    }

    private String property(String name) {
        // A missing property is read as the empty string before base-context expansion.
        return this.baseContext.apply(this.properties.getProperty(name, ""));
    }

    /**
     * Resets to PROPORTIONAL at scale 1 first, so an absent parameter never inherits the previous
     * call's result. The keywords are auto, fixed, double (2) and half (0.5). Any other value is
     * parsed as a float multiplier in SPECIFIED mode, so "1.5" gives 1.5. A parse failure logs
     * scaleParamErr and reverts the mode to PROPORTIONAL.
     */
    private void readSizing(PropertyParser params, String paramName) {
        this.sizeMode = PROPORTIONAL;
        this.sizeScale = 1.0f;
        if (params.HasParam(paramName)) {
            if (params.ParamEquals(paramName, "auto")) {
                this.sizeMode = PROPORTIONAL;
                this.sizeScale = 1.0f;
            } else if (params.ParamEquals(paramName, "fixed")) {
                this.sizeMode = FIXED;
                this.sizeScale = 1.0f;
            } else if (params.ParamEquals(paramName, "double")) {
                this.sizeMode = SPECIFIED;
                this.sizeScale = 2.0f;
            } else if (params.ParamEquals(paramName, "half")) {
                this.sizeMode = SPECIFIED;
                this.sizeScale = 0.5f;
            } else {
                this.sizeScale = params.GetFloatParam(paramName, 1.0f);
                this.sizeMode = SPECIFIED;
                if (params.Suceeded() == false && params.HasParam(paramName)) {
                    logError(params.GetEnvironment(), "scaleParamErr", params.GetStringParam(paramName));
                    this.sizeMode = PROPORTIONAL;
                }
            }
        }       
    }

    /**
     * Makes two passes over the same tokenizer: the first counts the tokens, then reset replays
     * them so the array can be sized exactly before it is filled.
     */
    private String [] tokenize(String str) {
        Tokenizer strtk = new Tokenizer(str);
        int count = 0;
        for (String token = strtk.nextToken(); token != null; token = strtk.nextToken())
            count++;
        strtk.reset();
        String [] result = new String[count];
        for (int ii = 0; ii < count; ii++)
            result[ii] = strtk.nextToken();
        return result;
    }
}
