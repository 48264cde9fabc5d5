package com.briderio.trenotes

import android.content.Context
import androidx.collection.LongSparseArray
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * The item templates, kept in their own database (databases/templates.tdb) with the same schema as
 * a data file. On first use it is made from the database inside raw/newfile. The lists stay in
 * memory between open and close; every change is written through to the database, so changes
 * need it open.
 */
class ItemTemplates3 {
    private var db: DataAccess? = null
    val templates = ArrayList<TemplateItem3>()
    val categories = ArrayList<String>()
    val allTags = ArrayList<ItemTag>()

    @Throws(IOException::class)
    fun open(context: Context) {
        val dbFile = context.getDatabasePath(DBNAME)
        if (!dbFile.exists()) {
            dbFile.parentFile?.mkdirs()
            ZipInputStream(context.resources.openRawResource(R.raw.newfile)).use { zip ->
                var entry = zip.nextEntry
                while (entry != null && entry.name != DataAccess.DBNAME)
                    entry = zip.nextEntry
                if (entry == null) throw IOException("No template database")
                FileOutputStream(dbFile).use { zip.copyTo(it) }
            }
        }
        db = DataAccess().also { it.open(dbFile.absolutePath) }
    }

    fun close() {
        db?.close()
        db = null
    }

    fun load() {
        val dictionary = LongSparseArray<TemplateItem3>()
        templates.clear()
        templates.addAll(db!!.getTemplates(dictionary))
        db!!.loadTemplateTags(dictionary)
        categories.clear()
        categories.addAll(db!!.categories)
        allTags.clear()
        allTags.addAll(db!!.allTags)
    }

    fun addCategory(name: String, colour: Int): ItemCategory {
        val category = db!!.addCategory(name, colour)
        if (!categories.contains(name)) {
            categories.add(name)
            categories.sort()
        }
        return category
    }

    fun addTemplate(template: TemplateItem3) {
        addTags(template)
        db!!.addTemplate(template)
        templates.add(template)
        sortTemplates()
    }

    fun updateTemplate(template: TemplateItem3) {
        addTags(template)
        db!!.updateTemplate(template)
    }

    fun deleteTemplate(templateID: Long) {
        db!!.deleteTemplate(templateID)
        templates.removeAll { it.templateID == templateID }
    }

    fun sortTemplates() {
        templates.sortBy { it.templateName }
    }

    // Template tags must be in the Tags table before TemplateTags can refer to them
    private fun addTags(template: TemplateItem3) {
        for (tag in template.tags) {
            db!!.addTag(tag)
            if (allTags.none { it.name == tag.name }) {
                allTags.add(tag.copy())
                allTags.sort()
            }
        }
    }

    companion object {
        const val DBNAME = "templates.tdb"
    }
}
