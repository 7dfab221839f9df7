/*
 * Reads a puzzle SVG from the app's assets, with namespace processing turned on, and splits its
 * images into layers. All work happens in the constructor. Five layers are stored for
 * getLayerImages, and images from the other layers are paired by file name into Knopf maps for
 * buttons and numbers and a PuzzlePiece map.
 */
package net.selvalix.elf.puzzleactivity

import android.content.Context

import java.util.EnumMap
import java.util.HashMap

import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.elf.svg.SvgSceneParser

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class PuzzleSvgFileParser(context: Context, scaleFactor: Float, svgFileName: String) {

    /**
     * Only the five layers filled in init are stored here; getLayerImages for any other layer
     * reaches a null and throws.
     */
    private val layers = EnumMap<PuzzleLayers, List<Image>>(PuzzleLayers::class.java)
    enum class PuzzleLayers {
	BUTTONS_PRESSED, BUTTONS_NORMAL,
	WRONG_NUMBER, PHONENUMBER,
	BACKGROUND, FOREGROUND,
	HIDE_ON_PLACEMENT, FROM, TO, SHOW_ON_PLACEMENT,
	SHOW_ON_COMPLETION, HIDE_ON_COMPLETION
    }
    val buttons: Map<String, Knopf>
    val numbers: Map<String, Knopf>
    val pieces: Map<String, PuzzlePiece>

    init {
	var sceneParser: SvgSceneParser<PuzzleLayers>
	// use closes the asset container once the scene parser has been built.
	AssetXmlParserContainer(context).use {
	    val parser = it.getParser(svgFileName)
	    try {
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
	    } catch (e: XmlPullParserException) {
		e.printStackTrace()
	    }

	    sceneParser = SvgSceneParser(parser, PuzzleLayers.values().toList(), scaleFactor)
	}

	layers[PuzzleLayers.BACKGROUND] = sceneParser.getImages(PuzzleLayers.BACKGROUND)
	layers[PuzzleLayers.FOREGROUND] = sceneParser.getImages(PuzzleLayers.FOREGROUND)
	layers[PuzzleLayers.HIDE_ON_PLACEMENT] = sceneParser.getImages(PuzzleLayers.HIDE_ON_PLACEMENT)
	layers[PuzzleLayers.SHOW_ON_COMPLETION] = sceneParser.getImages(PuzzleLayers.SHOW_ON_COMPLETION)
	layers[PuzzleLayers.HIDE_ON_COMPLETION] = sceneParser.getImages(PuzzleLayers.HIDE_ON_COMPLETION)
	val fromPieces = sceneParser.getImages(PuzzleLayers.FROM)
	val toPieces = sceneParser.getImages(PuzzleLayers.TO)
	val placedPieces = sceneParser.getImages(PuzzleLayers.SHOW_ON_PLACEMENT)
	val replacedPieces = sceneParser.getImages(PuzzleLayers.HIDE_ON_PLACEMENT)

	val pressedButtons = sceneParser.getImages(PuzzleLayers.BUTTONS_PRESSED)
	val normalButtons = sceneParser.getImages(PuzzleLayers.BUTTONS_NORMAL)

	val phoneNumbers = sceneParser.getImages(PuzzleLayers.PHONENUMBER)
	val wrongNumbers = sceneParser.getImages(PuzzleLayers.WRONG_NUMBER)

	buttons = createButtons(pressedButtons, normalButtons)
	// For numbers, the WRONG_NUMBER images take the pressed role and the PHONENUMBER images the
	// normal role.
	numbers = createButtons(wrongNumbers, phoneNumbers)
	pieces = createPuzzlePieces(fromPieces, toPieces, placedPieces, replacedPieces)
    }

    /**
     * Normal images create the keys; a later duplicate name replaces an earlier one. Each pressed
     * image must match an existing key, otherwise a RuntimeException is thrown. A normal image
     * without a pressed match keeps no pressed image.
     */
    private fun createButtons(pressedButtons: List<Image>, normalButtons: List<Image>): MutableMap<String, Knopf> {
	val buttonMap = HashMap<String, Knopf>()
	normalButtons.forEach { normalButton ->
	    val knopfName: String = normalButton.filenameWithoutExtension
	    val knopf = Knopf(knopfName)
	    knopf.setNormal(normalButton)
	    buttonMap[knopfName] = knopf
	}
	pressedButtons.forEach { pressedButton ->
	    val knopfName: String = pressedButton.filenameWithoutExtension
	    val knopf: Knopf? = buttonMap.get(knopfName)
	    if (knopf == null) {
		throw RuntimeException(String.format("no PRESSED knopf found for NORMAL knopf with justname='%s'.", knopfName))
	    }
	    knopf.setPressed(pressedButton)
	}
	return buttonMap
    }

    /**
     * FROM images define the pieces. Each TO, placed and replaced image must match an existing
     * piece by file name, otherwise a RuntimeException is thrown. A piece may lack any of the
     * three.
     */
    private fun createPuzzlePieces(fromPieces: List<Image>, toPieces: List<Image>, placedPieces: List<Image>, replacedPieces: List<Image>): MutableMap<String, PuzzlePiece> {
	val piecesMap = HashMap<String, PuzzlePiece>()
	fromPieces.forEach { fromPiece ->
	    val pieceName = fromPiece.filenameWithoutExtension
	    val piece = PuzzlePiece(pieceName)
	    piece.from = fromPiece
	    piecesMap[pieceName] = piece
	}
	toPieces.forEach { toPiece ->
	    val pieceName = toPiece.filenameWithoutExtension
	    val piece: PuzzlePiece? = piecesMap.get(pieceName)
	    if (piece == null) {
		throw RuntimeException(String.format("no FROM piece found for TO piece with justname='%s'.", pieceName))
	    }
	    piece.to = toPiece
	}
	placedPieces.forEach { placedPiece ->
	    val pieceName = placedPiece.filenameWithoutExtension
	    val piece: PuzzlePiece? = piecesMap.get(pieceName)
	    if (piece == null) {
		throw RuntimeException(String.format("no FROM piece found for PLACED piece with justname='%s'.", pieceName))
	    }
	    piece.setImageToShowWhenThePieceWasPlaced(placedPiece)
	}
	replacedPieces.forEach { replacedPiece ->
	    val pieceName = replacedPiece.filenameWithoutExtension
	    val piece: PuzzlePiece? = piecesMap.get(pieceName)
	    if (piece == null) {
		throw RuntimeException(String.format("no FROM piece found for REPLACED piece with justname='%s'.", pieceName))
	    }
	    piece.imageToHideWhenPieceWasPlaced = replacedPiece
	}
	return piecesMap
    }

    fun getLayerImages(layer: PuzzleLayers): List<Image> {
	// Returns the stored list for one of the five layers filled in init.
	return layers.get(layer)!!
    }

}
