/*
 * Upgrades the stored Realm schema step by step to the version RealmDB declares. Each block
 * handles exactly one source version and then increments oldVersion, so the blocks run in
 * sequence: a database at version 0 passes through all eight steps, while one at version 5 runs
 * only the last three. Steps add fields to Picture, create PictureSettings and then extend it.
 * equals and hashCode make all instances compare equal, which keeps configurations built with
 * separate instances equivalent.
 */
package camera.mujji.vintage.effect.digital.utils;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class RealmMigrationClass implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema sessionSchema = realm.getSchema();

        // Version 0
        if (oldVersion == 0) {
            // Looks up the existing Picture class by name in the editable schema.
            RealmObjectSchema sessionObjSchema = sessionSchema.get("Picture");

            // Adds thumbnailUrl and sets it to null on every existing Picture row.
            sessionObjSchema.addField("thumbnailUrl", String.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.set("thumbnailUrl", null);
                }
            });
            oldVersion++;
        }

        if (oldVersion == 1) {
            // Creates PictureSettings with an Integer primary key plus crop, filter, grain, color
            // filter and date stamp fields. Boxed types make each field nullable.
            sessionSchema.create("PictureSettings")
                    .addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
                    .addField("cropTop", Integer.class)
                    .addField("cropBottom", Integer.class)
                    .addField("cropRight", Integer.class)
                    .addField("cropLeft", Integer.class)

                    .addField("filterIndex", Integer.class)
                    .addField("filterAlpha", Integer.class)

                    .addField("grainIndex", Integer.class)
                    .addField("grainAlpha", Integer.class)

                    .addField("colorFilterIndex", Integer.class)
                    .addField("colorFilterAlpha", Integer.class)

                    .addField("dateStampIndex", Integer.class)
                    .addField("dateStampAtBottom", Boolean.class);

            oldVersion++;
        }

        // Each later block fetches the class by name again, because the schema objects from
        // earlier blocks are scoped to those blocks.
        if (oldVersion == 2) {
            RealmObjectSchema sessionObjSchema = sessionSchema.get("PictureSettings");

            sessionObjSchema.addField("brightnessValue", Integer.class)
                    .addField("contrastValue", Integer.class)
                    .addField("saturationValue", Integer.class)
                    .addField("shadowsValue", Integer.class)
                    .addField("highlightsValues", Integer.class)
                    .addField("noiseValues", Integer.class)
                    .addField("vignetteValues", Integer.class)
                    .addField("effect3d", Integer.class);
            oldVersion++;
        }

        if (oldVersion == 3) {
            RealmObjectSchema sessionObjSchema = sessionSchema.get("PictureSettings");

            sessionObjSchema
                    .addField("dateStampRotation", Integer.class)
                    .addField("dateStampScale", Float.class);
            oldVersion++;
        }

        if (oldVersion == 4) {
            RealmObjectSchema sessionObjSchema = sessionSchema.get("PictureSettings");

            sessionObjSchema
                    .addField("filterId", String.class)
                    .addField("grainId", String.class);

            oldVersion++;
        }

        // The only later step that touches Picture; it adds a nullable photoDate.
        if (oldVersion == 5) {
            RealmObjectSchema sessionObjSchema = sessionSchema.get("Picture");

            sessionObjSchema.addField("photoDate", Date.class);
            oldVersion++;
        }

        if (oldVersion == 6) {
            RealmObjectSchema sessionObjSchema = sessionSchema.get("PictureSettings");

            sessionObjSchema.addField("customDateStamp", Long.class);

            oldVersion++;
        }

        if (oldVersion == 7) {
            RealmObjectSchema sessionObjSchema = sessionSchema.get("PictureSettings");

            sessionObjSchema.addField("actualCropX", Integer.class)
                    .addField("actualCropY", Integer.class)
                    .addField("actualCropHeight", Integer.class)
                    .addField("actualCropWidth", Integer.class);


            // Brings the version to 8, which matches schemaVersion in RealmDB. A new step must
            // follow this one and that number must rise with it.
            oldVersion++;
        }


    }

    // A migration class is considered equal if its class matches
    @Override
    public int hashCode() {
        // Constant, so it agrees with equals, under which every instance is equal.
        return 37;
    }

    @Override

    public boolean equals(Object o) {
        return (o instanceof RealmMigrationClass);
    }
}
