/*
 * Builds a category tree from JSON. MapFromJson maps one object and passes its SubCategories array
 * to MapFromJsonArray, which calls MapFromJson again for each element, so the recursion stops at
 * categories whose SubCategories array is empty.
 */
package dk.beldelin.app.model.dto.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {
    public int id;
    public String name;
    public List<Category> subCategories;

    public Category(int id, String name, List<Category> subCategories) {
        this.id = id;
        this.name = name;
        this.subCategories = subCategories;
    }

    public static Category MapFromJson(
            JSONObject categoryObject) throws JSONException {
        return new Category(categoryObject.getInt("CategoryId"),
                categoryObject.getString("CategoryName"),
                Category.MapFromJsonArray(categoryObject.getJSONArray("SubCategories")));
    }

    /**
     * Keeps the array's order, and an empty array, as a leaf category has, gives an empty list.
     * Any element lacking CategoryId, CategoryName or SubCategories throws JSONException and stops
     * the whole mapping.
     */
    public static List<Category> MapFromJsonArray(
            JSONArray categoriesArray) throws JSONException {
        int count = categoriesArray.length();
        ArrayList<Category> categories = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            categories.add(
                    Category.MapFromJson(categoriesArray.getJSONObject(i)));
        }

        return categories;
    }
}
