/*
 * Loads a MyBitmapFont in two AssetManager phases that share the data field, so getDependencies
 * must run before loadSync for the same file. getDependencies parses the BMFont file into data and
 * asks for each page image as a Texture dependency. loadSync runs once those textures are loaded,
 * wraps each page in a region and builds the font from data. loadAsync has nothing to do.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

/**
 * Loads a {@link MyBitmapFont} from a BMFont text file through the AssetManager, its pages as
 * Texture dependencies.
 */
public class MyBitmapFontLoader extends AsynchronousAssetLoader<MyBitmapFont, MyBitmapFontLoader.MyBitmapFontParameter> {
	private BitmapFont.BitmapFontData data;

	public MyBitmapFontLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, MyBitmapFontParameter parameter) {
		// A null parameter means no flip, and the texture parameter then keeps its own default
		// filters.
		data = new BitmapFont.BitmapFontData(file, parameter != null && parameter.flip);
		TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
		if (parameter != null) {
			textureParameter.minFilter = parameter.minFilter;
			textureParameter.magFilter = parameter.magFilter;
		}
		Array<AssetDescriptor> dependencies = new Array<>();
		for (String path : data.getImagePaths())
			dependencies.add(new AssetDescriptor(resolve(path), Texture.class, textureParameter));
		return dependencies;
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, MyBitmapFontParameter parameter) {
	}

	@Override
	public MyBitmapFont loadSync(AssetManager manager, String fileName, FileHandle file, MyBitmapFontParameter parameter) {
		Array<TextureRegion> regions = new Array<>();
		for (String path : data.getImagePaths())
			regions.add(new TextureRegion(manager.get(resolve(path).path().replaceAll("\\\\", "/"), Texture.class)));
		return new MyBitmapFont(data, regions);
	}

	/**
	 * The defaults are no flip and Nearest filtering both ways.
	 */
	public static class MyBitmapFontParameter extends AssetLoaderParameters<MyBitmapFont> {
		public boolean flip = false;
		public Texture.TextureFilter minFilter = Texture.TextureFilter.Nearest;
		public Texture.TextureFilter magFilter = Texture.TextureFilter.Nearest;
	}
}
