// Keeps JobSeekerProfile.profileImageResized in step with profileImageFullRes.
const { Jimp } = require('jimp');

const RESIZED_WIDTH = 300;

Parse.Cloud.beforeSave('JobSeekerProfile', async (request) => {
    const profile = request.object;
    if (!profile.dirty('profileImageFullRes')) {
        return;
    }
    const full = profile.get('profileImageFullRes');
    if (!full) {
        profile.unset('profileImageResized');
        return;
    }
    const image = await Jimp.read(Buffer.from(await full.getData(), 'base64'));
    image.resize({ w: RESIZED_WIDTH });
    const jpeg = await image.getBuffer('image/jpeg');
    const resized = new Parse.File('resized.jpg', { base64: jpeg.toString('base64') }, 'image/jpeg');
    await resized.save({ useMasterKey: true });
    profile.set('profileImageResized', resized);
});
