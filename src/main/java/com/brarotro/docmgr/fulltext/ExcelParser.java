/*
 * Reads an .xls workbook from the stream and joins the text of its string and numeric cells, sheet
 * by sheet, row by row and cell by cell, with two spaces before each value, for full text
 * indexing. Empty sheets and rows are skipped with a log line. Null is returned when the workbook
 * has no sheets.
 */
package com.brarotro.docmgr.fulltext;

import java.io.InputStream;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * extracting string and numeric cell content from an excel workbook input stream
 */
public class ExcelParser implements DocumentParser
{
	private static Category log = 
		Category.getInstance(ExcelParser.class.getName());
	
	public String docParse(InputStream in) throws Exception
	{
		String outputString = "";
		// Building the workbook reads the whole stream; nothing here catches a failure to parse
		// it, so that exception reaches the caller.
		HSSFWorkbook excelWorkBook = new HSSFWorkbook(in);
		int totalSheets = excelWorkBook.getNumberOfSheets();
		if (totalSheets == 0)
		{
			log.error("The input excel sheet is empty.  Will not be used for full text indexing");
			return null;
		}
		for (int i = 0; i < totalSheets; i++)
		{

			HSSFSheet excelSheet = excelWorkBook.getSheetAt(i);
			int totalRows = excelSheet.getPhysicalNumberOfRows();
			if (totalRows == 0)
			{
				log.info("Sheet # " + i + " is empty.  Skipping content extraction.");
			}
			else
			{
				log.debug("Processing sheet # " + i);
				// Rows and cells are numbered by position; a row or cell never written is null.
				for (int j = excelSheet.getFirstRowNum(); j <= excelSheet.getLastRowNum(); j++)
				{
					HSSFRow excelRow = excelSheet.getRow(j);
					int totalCells = excelRow == null ? 0 : excelRow.getPhysicalNumberOfCells();
					if (totalCells == 0)
					{
						log.info("Row # "  + j + " in Sheet #" + i + " is empty. Skipping this row");
					}
					else
					{
						log.debug("Processing row # "  + j + "in Sheet # " + i);
						// getLastCellNum is one past the last cell index, so this bound is
						// exclusive, unlike the inclusive row bound above; positions in the range
						// that were never written come back null and are skipped.
						for (short k = excelRow.getFirstCellNum(); k < excelRow.getLastCellNum(); k++)
						{
							log.debug("Processing cell # " + k + "in row # " + j + " in sheet #" + i);
							HSSFCell excelCell = excelRow.getCell(k);
							if (excelCell == null)
							{
								continue;
							}
							int cellType = excelCell.getCellType();
							log.debug("The cell type is " + cellType);
							if (cellType == HSSFCell.CELL_TYPE_STRING)
							{
								log.debug("the cell contains a string value");
								outputString += "  " + excelCell.getStringCellValue();
								log.debug("the output string is " + outputString);
							}
							// Cells of any other type, such as formula, boolean or blank, add
							// nothing. A numeric 42 is written as "42.0", so a row holding "Total"
							// and 42 adds "  Total  42.0".
							if (cellType == HSSFCell.CELL_TYPE_NUMERIC)
							{
								log.debug("the cell contains a numeric value");
								
								outputString += "  " + Double.toString(excelCell.getNumericCellValue());
								log.debug("the output string is " + outputString);
							}
						}
					}
				}
			}
		}
		if ((outputString != null) && (outputString != ""))
			return outputString;
		else
		{
			log.error("The excel content is empty.  The excel file will not be used for full text indexing");
			return null;
		}
	}
	
}
