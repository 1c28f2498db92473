/*
 * Turns the rows of a table fetched through UrlDataSource into a ticker strip inside the command's
 * movie clip. The first table row names the columns, and each later row names a symbol. The symbol
 * is looked up in the script, then in the environment template, copied and processed with that
 * row's values. The copies are laid end to end along one axis of the command rect. The strip is
 * placed once, or as two moving instances when it is longer than one step. Every created object
 * goes into allocations, which is released before doCommand returns.
 */
package com.lanvadex.generator.commands;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.GeneratorApiException;
import com.lanvadex.generator.api.Matrix;
import com.lanvadex.generator.api.Rect;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.app.FlashCommandException;
import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.GenVector;
import com.lanvadex.generator.app.GenericCommand;
import com.lanvadex.generator.app.UrlDataSource;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class TickerCommand extends GenericCommand
{
	/**
	 * Owns every object added during one doCommand call. The early returns and the end of the
	 * method both call release on it.
	 */
	GenVector allocations;
	Context context;
	Properties properties;
	/**
	 * Row 0 holds the column names and rows 1 onward hold values, so a usable table needs at least
	 * two rows.
	 */
	String data[][];

	public void doCommand(FlashEnvironment env, Script script, Context parent,
				int command, Properties params) throws FlashCommandException
	{
		context = parent;
		properties = params;
		allocations = new GenVector(16);

		try
		{
			Script clip = (Script)allocations.add(script.getCommandScript(command));
			if (clip == null)
				throw new FlashCommandException("movie clip missing");

			String datasource = getStringParamEmpty(context, properties, "datasource");
			getStringParamEmpty(context, properties, "stepsize");
			String orient = getStringParamEmpty(context, properties, "orient");
			boolean horizontal = orient.equalsIgnoreCase(getResourceString(env, "horizontal"));
			String spacing = getStringParamEmpty(context, properties, "spacing");
			boolean autoSpacing = spacing.equalsIgnoreCase(getResourceString(env, "auto"));
			String halign = getStringParamEmpty(context, properties, "halign");
			String valign = getStringParamEmpty(context, properties, "valign");
			// Whole-unit parameters are scaled by 20, so an itemspace of 5 becomes 100.
			int extraSpace = getIntParam(context, properties, "itemspace", 0) * 20;
			boolean useMask = getBoolParam(context, properties, "mask");
			int overflowStep = getIntParam(context, properties, "stepsize", 0) * 20;
			// A missing or zero stepsize yields 0, which logs a warning and is raised to 10; any
			// value of 1 or more already passes, since it becomes 20 or more.
			if (overflowStep < 10)
			{
				logWarning(env, "StepError", null);
				overflowStep = 10;
			}
			String ticker_name = getStringParamEmpty(context, properties, "instancename");

			UrlDataSource dataSource = new UrlDataSource();
			dataSource.setEnvironment(env);

			data = dataSource.getData(datasource);
			if (data == null || data.length < 2)
			{
				logError(env, "DataSourceFormatError", datasource);
				allocations.release();
				return;
			}

			int clip_column = findColumn(data, getStringParam(context, properties, "clip", "clip"));
			int space_column = findColumn(data, getStringParam(context, properties, "space", "space"));
			int name_column = findColumn(data, "instancename");

			if (clip_column < 0)
			{
				logError(env, "ClipColumnNotFound", datasource);
				allocations.release();
				return;
			}

			Rect rc = (Rect)allocations.add(script.getCommandRect(command));

			int initX = rc.getXMin();
			int initY = rc.getYMin();
			int endX = rc.getXMax();
			int endY = rc.getYMax();

			Script symbols[] = new Script[data.length];
			// Starts at 1 to skip the header row; symbols[0] stays null.
			for (int i = 1; i < data.length; i++)
			{
				Context row = (Context)allocations.add(new Context());
				row.setParent(context);
				String dataRow[] = data[i];

				// Binds each cell to the header name in the same column, so a data row must not be
				// longer than the header row.
				for (int j = 0; j < dataRow.length; j++)
					row.setValue(data[0][j], dataRow[j]);

				symbols[i] = (Script)allocations.add(script.findScript(data[i][clip_column]));
				if (symbols[i] == null)
					symbols[i] = (Script)allocations.add(env.getTemplate().findScript(data[i][clip_column]));

				Script clipcopy = null;
				if (symbols[i] != null)
				{
					// Processing runs on a copy, so the row's values do not alter the symbol found
					// in the script or template, which other rows may share.
					clipcopy = (Script)allocations.add(symbols[i].copyScript());
					env.processScript(clipcopy, row);
					symbols[i] = clipcopy;					
				}
				else
				{
					symbols[i] = null;
					logError(env, "UnableToFindSymbol", data[i][clip_column]);
				}

				// The row context is only needed by processScript, so it is released as soon as
				// its copy is processed.
				allocations.release(row);
			}

			Script ticker = (Script)allocations.add(new Script());
			ticker.setFileVersion(script.getFileVersion());
			int totalSize = 0;
			for (int i = 1; i < data.length; i++)
			{
				if (symbols[i] != null)
				{
					// The slot size adds item spacing, the optional space column, and for auto
					// spacing the symbol's extent. For example, with bounds 50 to 300 on the
					// ticker axis, the minimum clamps to 0, so the extent is 300, and with
					// itemspace 5 the slot is 400.
					int itemSize = extraSpace;
					if (space_column >= 0)
						itemSize += convertStringToInt(data[i][space_column], 0) * 20;
					if (autoSpacing == true)
					{
						Rect itemRect = symbols[i].getBounds();
						int itemMinSize = horizontal ? itemRect.getXMin() : itemRect.getYMin();
						int itemMaxSize = horizontal ? itemRect.getXMax() : itemRect.getYMax();
						if (itemMinSize > 0)
							itemMinSize = 0;
						if (itemMaxSize < 0)
							itemMaxSize = 0;

						itemSize += itemMaxSize - itemMinSize;
					}
					Matrix matrix = (Matrix)allocations.add(new Matrix());

					// calculate horizontal offset
					if (halign.equalsIgnoreCase(getResourceString(env, "left")))
					{
						// Left places the symbol origin at the start of its slot, right at the
						// slot's end, and anything else at its middle. On the cross axis the rect
						// edges or centre are used.
						if (horizontal)
							matrix.setXOffset(initX + totalSize);
						else
							matrix.setXOffset(initX);
					}
					else if (halign.equalsIgnoreCase(getResourceString(env, "right")))
					{
						if (horizontal)
							matrix.setXOffset(initX + totalSize + itemSize);
						else
							matrix.setXOffset(endX);
					}
					else
					{
						if (horizontal)
							matrix.setXOffset(initX + totalSize + (itemSize / 2));
						else
							matrix.setXOffset((initX + endX) / 2);
					}
					// calculate vertical offset
					if (valign.equalsIgnoreCase(getResourceString(env, "top")))
					{
						if (horizontal)
							matrix.setYOffset(initY);
						else
							matrix.setYOffset(initY + totalSize);
					}
					else if (valign.equalsIgnoreCase(getResourceString(env, "bottom")))
					{
						if (horizontal)
							matrix.setYOffset(endY);
						else
							matrix.setYOffset(initY + totalSize + itemSize);
					}
					else
					{
						if (horizontal)
							matrix.setYOffset((initY + endY) / 2);
						else
							matrix.setYOffset(initY + totalSize + (itemSize / 2));
					}

					String instance_name = null;
					if (name_column != -1)
						instance_name = data[i][name_column];
					else
						instance_name = data[i][clip_column];
					// Uses the instancename column when present, otherwise the symbol name from
					// the clip column.
					ticker.insertObject(symbols[i], 0, 0, matrix, symbols[i].getLastFrame(), matrix, null, instance_name);

					totalSize += itemSize;
				}
			}

			// The frame count is the strip length divided by the step and kept within 1 to 1000.
			// For example, totalSize 4000 with step 100 gives 40.
			int numTile = totalSize / overflowStep;
			if (numTile < 1)
				numTile = 1;
			if (numTile > 1000)
				numTile = 1000;
			String contents_name = null;
			// With a single frame the strip is placed once without movement.
			if (numTile == 1)
			{
				Matrix matrix = (Matrix)allocations.add(new Matrix());
				ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName() + "Data", Locale.getDefault());
				contents_name = bundle.getString("contents");
				if (ticker != null)
					clip.insertObject(ticker, 0, 0, matrix, 1, matrix, null, contents_name);
			}
			else
			{
				// The two instances use start and end matrices offset by minus and plus totalSize
				// along the ticker axis, and both span numTile frames.
				Matrix matrix = (Matrix)allocations.add(new Matrix());
				Matrix start = (Matrix)allocations.add(new Matrix());
				if (horizontal)
					start.setXOffset(-totalSize);
				else
					start.setYOffset(-totalSize);
				Matrix end = (Matrix)allocations.add(new Matrix());
				if (horizontal)
					end.setXOffset(totalSize);
				else
					end.setYOffset(totalSize);

				// Instance names come from a resource bundle named after this class with a Data
				// suffix.
				ResourceBundle bundle = ResourceBundle.getBundle(getClass().getName() + "Data", Locale.getDefault());
				contents_name = bundle.getString("contents");
				String contents_name_one = bundle.getString("contents_2");
				if (ticker != null)
				{
					clip.insertObject(ticker, 0, 0, matrix, numTile, start, null, contents_name);
					clip.insertObject(ticker, 0, 0, end, numTile, matrix, null, contents_name_one);
				}
			}

			if (useMask)
				script.setCommandMask(command, getMask(allocations, rc));

			if (ticker_name != null)
				script.setCommandLabel(command, ticker_name);
		}
		catch (GeneratorApiException e)
		{
			logError(env, "ErrorCreatingTicker", null);
		}

		// Also reached after a GeneratorApiException has been logged, so allocations are freed on
		// that path too.
		allocations.release();
	}
}
