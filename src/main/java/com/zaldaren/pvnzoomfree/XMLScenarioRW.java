/*
 * Loads and saves scenario progress as XML through one reader and one writer, each treating a null
 * scenario as the scenario list and a given scenario as that scenario's levels. read prefers the
 * saved file in internal storage and falls back to the shipped resource, which holds the list and
 * all levels together; write always produces the saved form. Results are appended to
 * GameParameters.scenarios or the scenario's levels. Failures are only logged, so a bad file
 * leaves whatever was read before the error.
 */
package com.zaldaren.pvnzoomfree;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scenarios and their levels. The shipped defaults are res/xml/scenarios.xml; the progress is saved
 * in internal storage in the same form: progress_scenarios.xml (the scenario list with its open flags)
 * and one progress_<scenario id>.xml per scenario (its levels with their stats). A saved file, where
 * one exists, takes the place of the defaults.
 */
public class XMLScenarioRW {
	private final static String PREFIX = "progress_";
	private final static String SCENARIOS_FILENAME = PREFIX + "scenarios.xml";

	/** Fills GameParameters.scenarios (without levels) and sets scenarios_size. */
	public static void readScenarios(Context context){
		// Appends to GameParameters.scenarios without clearing it; the size is taken after
		// reading.
		read(context, SCENARIOS_FILENAME, null);
		GameParameters.scenarios_size = GameParameters.scenarios.size();
	}

	/** Fills the levels and countLevels of the scenario. */
	public static void readScenarioReserved(Context context, Scenario scenario){
		// Until this scenario has been saved its file is missing, so its levels come from the
		// shipped resource.
		read(context, PREFIX + scenario.idXml + ".xml", scenario);
		scenario.countLevels = scenario.levels.size();
	}

	// Reads the scenario list (scenario null) or the levels of that scenario, from the saved file or
	// else from the shipped defaults.
	private static void read(Context context, String fileName, Scenario scenario){
		// Only the saved file is a stream opened here and needing a close; the resource parser is
		// not.
		FileInputStream in = null;
		try {
			XmlPullParser parser;
			File file = context.getFileStreamPath(fileName);
			if (file.exists()){
				in = new FileInputStream(file);
				parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
			}
			else parser = context.getResources().getXml(R.xml.scenarios);

			// A level belongs to the last scenario tag before it, so the matching scenario's
			// levels run up to the next scenario tag; end tags are not watched. In list mode this
			// stays false and level tags are skipped.
			boolean inScenario = false;
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT){
				if (event != XmlPullParser.START_TAG) continue;
				if (parser.getName().equals("scenario")){
					if (scenario == null){
						Scenario s = new Scenario();
						s.idXml = parser.getAttributeValue(null, "id");
						s.isOpen = Boolean.parseBoolean(parser.getAttributeValue(null, "open"));
						GameParameters.scenarios.add(s);
					}
					else inScenario = scenario.idXml.equals(parser.getAttributeValue(null, "id"));
				}
				else if (inScenario && parser.getName().equals("level")){
					LevelCompleteStat level = new LevelCompleteStat();
					level.idXml = parser.getAttributeValue(null, "id");
					level.isOpen = Boolean.parseBoolean(parser.getAttributeValue(null, "open"));
					level.isComplete = Boolean.parseBoolean(parser.getAttributeValue(null, "complete"));
					// A missing number reads as 0; a non-numeric one throws and stops the read at
					// that level.
					level.medals = readInt(parser, "medals");
					level.highscore = readInt(parser, "highscore");
					level.score = readInt(parser, "score");
					level.pandaUsed = readInt(parser, "pandaUsed");
					level.obstacles = readInt(parser, "obstacles");
					level.ninjas = readInt(parser, "ninjas");
					scenario.levels.add(level);
				}
			}
		} catch (Exception e) {
			Log.e("XMLScenarioRW", "cannot read " + fileName, e);
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) {}
		}
	}

	private static int readInt(XmlPullParser parser, String name){
		String value = parser.getAttributeValue(null, name);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public static void writeScenariosFile(Context context){
		write(context, SCENARIOS_FILENAME, null);
	}

	public static void writeScenarioFile(Context context, Scenario scenario){
		write(context, PREFIX + scenario.idXml + ".xml", scenario);
	}

	// Writes the scenario list (scenario null) or one scenario with its levels.
	private static void write(Context context, String fileName, Scenario scenario){
		try {
			// MODE_PRIVATE replaces any earlier file of that name with the new content.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			if (scenario == null){
				xml.startTag(null, "scenarios");
				// List mode writes every scenario's id and open flag inside one scenarios element;
				// scenario mode writes a single scenario element as the root.
				for (Scenario s : GameParameters.scenarios) writeScenario(xml, s, false);
				xml.endTag(null, "scenarios");
			}
			else writeScenario(xml, scenario, true);
			xml.endDocument();
			// Closed only after endDocument has flushed the serializer; on an IOException the
			// error is only logged.
			out.close();
		} catch (IOException e) {
			Log.e("XMLScenarioRW", "cannot write " + fileName, e);
		}
	}

	// The list file holds no levels: the scenarios' own files do.
	private static void writeScenario(XmlSerializer xml, Scenario scenario, boolean withLevels) throws IOException {
		xml.startTag(null, "scenario");
		xml.attribute(null, "id", scenario.idXml);
		xml.attribute(null, "open", String.valueOf(scenario.isOpen));
		if (withLevels){
			for (LevelCompleteStat level : scenario.levels){
				xml.startTag(null, "level");
				xml.attribute(null, "id", level.idXml);
				xml.attribute(null, "open", String.valueOf(level.isOpen));
				xml.attribute(null, "complete", String.valueOf(level.isComplete));
				xml.attribute(null, "medals", String.valueOf(level.medals));
				xml.attribute(null, "highscore", String.valueOf(level.highscore));
				xml.attribute(null, "score", String.valueOf(level.score));
				xml.attribute(null, "pandaUsed", String.valueOf(level.pandaUsed));
				xml.attribute(null, "obstacles", String.valueOf(level.obstacles));
				xml.attribute(null, "ninjas", String.valueOf(level.ninjas));
				xml.endTag(null, "level");
			}
		}
		xml.endTag(null, "scenario");
	}

	/** Removes all saved progress; the defaults show again on the next read. */
	public static void deleteFiles(Context context){
		// Every file starting with the prefix goes, the list file and all per-scenario files
		// alike.
		for (String name : context.fileList())
			if (name.startsWith(PREFIX)) context.deleteFile(name);
	}
}
